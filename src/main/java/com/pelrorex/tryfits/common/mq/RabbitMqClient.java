/*
 * Process-wide singleton that opens a RabbitMQ connection from a device's URI, consumes the
 * device's login queue on an io thread, parses each message's JSON into a RabbitModel and posts it
 * to the default EventBus. Any error that is passed on ends the stream, and the error handler
 * schedules another connect after 3 seconds. connect is synchronized and returns early while a
 * connection is open or a consume subscription is still live. disconnect disposes all
 * subscriptions, pending retries included, closes the connection and installs a fresh container so
 * that connect works again afterwards.
 */
package com.pelrorex.tryfits.common.mq;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.QueueingConsumer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelrorex.tryfits.common.data.ResponseDatas.DeviceBody;
import com.pelrorex.tryfits.common.data.ResponseDatas.RabbitModel;
import com.pelrorex.tryfits.common.utils.LogUtils2;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;

/**
 * RabbitMq客户端工具类
 */
public class RabbitMqClient {
    //管理处理类
    private CompositeDisposable disposables = new CompositeDisposable();
    private Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .enableComplexMapKeySerialization()
            .create();
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    public static volatile RabbitMqClient instance = null;
    private ConnectionFactory factory;
    /**
     * Holds the live Connection. It is written by the consume thread and read by connect and
     * disconnect.
     */
    private Connection channel;
    /**
     * The current consume subscription; it reports disposed once it has failed or been disposed.
     */
    private Disposable consuming;

    public static RabbitMqClient getInstance() {
        if (instance == null) {
            synchronized (RabbitMqClient.class) {
                if (instance == null) {
                    instance = new RabbitMqClient();
                }
            }
        }
        return instance;
    }

    /**
     * 根据设备连接信息建立连接并循环接收消息
     *
     * @param device
     */
    public synchronized void connect(final DeviceBody device) {
        // A null device is ignored, and no retry is scheduled.
        if (device == null) {
            return;
        }
        // Reconnect attempts come back through connect(), so this check keeps a retry from opening
        // a second connection while one is still open. A connection stays open only while its
        // consume loop runs.
        if (channel != null && channel.isOpen()) {
            LogUtils2.log("RabittMQ 正在运行 不用重新启动");
            return;
        }
        // This second guard covers the moment after subscribing and before the io thread has
        // opened the connection, when channel is still null or closed.
        if (consuming != null && !consuming.isDisposed()) {
            LogUtils2.log("RabittMQ 正在运行 不用重新启动");
            return;
        }
        // With BackpressureStrategy.ERROR, messages that arrive faster than the subscriber drains
        // observeOn's buffer fail the stream with MissingBackpressureException. That error takes
        // the same reconnect path as any other.
        Flowable<RabbitModel> rabbitModelObservable
                = Flowable.create(new FlowableOnSubscribe<RabbitModel>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<RabbitModel> emitter) throws Exception {
                Connection connection = null;
                try {
                    LogUtils2.log("建立连接--");
                    // A new factory is built on every attempt, so no settings carry over from an
                    // earlier one.
                    factory = new ConnectionFactory();
                    // Both timeouts are 20000 ms, which is 20 seconds.
                    factory.setConnectionTimeout(20000);
                    factory.setHandshakeTimeout(20000);
                    LogUtils2.log("Tester", device.toString());
                    // setUri can throw URISyntaxException, NoSuchAlgorithmException or
                    // KeyManagementException, and the catch blocks below pass each on as an error.
                    factory.setUri(new URI(device.getUri()));
                    // The connection goes into both places: the local copy lets finally abort this
                    // attempt's connection, and the field is what connect's guard checks.
                    channel = connection = factory.newConnection();
                    Channel messageChannel = connection.createChannel();
                    // Sets a prefetch of one message on this channel.
                    messageChannel.basicQos(1);
                    QueueingConsumer consumer = new QueueingConsumer(messageChannel);
                    // autoAck is true, so the broker counts each message as acknowledged once it
                    // is delivered, and no basicAck is sent.
                    messageChannel.basicConsume(device.getLoginQueue(), true, consumer);
                    LogUtils2.log("建立链接成功");
                    // The loop ends through an exception or once the stream has ended (an error was
                    // passed on, or it was disposed). nextDelivery() blocks this worker thread until
                    // the next message arrives.
                    while (!emitter.isCancelled()) {
                        LogUtils2.log("循环中接收消息");
                        QueueingConsumer.Delivery delivery = consumer.nextDelivery();
                        // Decodes the body with the platform default charset.
                        String message = new String(delivery.getBody());
                        LogUtils2.log("message = " + message);
                        // Empty text parses to null and is only logged. Malformed JSON throws a
                        // JsonSyntaxException that no catch below handles; Flowable.create turns
                        // it into an error, which also schedules a retry.
                        RabbitModel rabbitModel = gson.fromJson(message, RabbitModel.class);
                        if (rabbitModel == null) {
                            LogUtils2.log("rabbitModel = null");
                        } else {
                            LogUtils2.log("rabbitModel = " + rabbitModel.toString());
                            emitter.onNext(rabbitModel);
                        }
                    }
                } catch (TimeoutException e) {
                    // Each caught exception except InterruptedException goes to onError and so to
                    // the reconnect. An interrupt during nextDelivery ends the stream without an
                    // error, and then no retry is scheduled.
                    emitter.onError(e);
                } catch (IOException e) {
                    emitter.onError(e);
                } catch (InterruptedException e) {
                } catch (URISyntaxException e) {
                    emitter.onError(e);
                } catch (NoSuchAlgorithmException e) {
                    emitter.onError(e);
                } catch (KeyManagementException e) {
                    emitter.onError(e);
                } finally {
                    // A consume loop that has ended closes its connection, so that the retry's
                    // connect() sees it closed and consumes again.
                    if (connection != null) {
                        connection.abort();
                    }
                }
            }
        }, BackpressureStrategy.ERROR);
        // The blocking loop holds one io thread for the life of the connection. observeOn moves
        // the EventBus posting onto another io thread.
        consuming = rabbitModelObservable.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<RabbitModel>() {
                                        // The post runs on an io thread, so under EventBus's
                                        // default thread mode subscribers receive it there too.
                                        @Override
                                        public void accept(RabbitModel rabbitModel) {
                                            //发送EventBus
                                            EventBus.getDefault().post(rabbitModel);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) {
                                            //开始自动重连
                                            LogUtils2.log("自动重连中……");
                                            // The 3000 ms timer is kept in disposables so that
                                            // disconnect also cancels a pending retry. The retried
                                            // connect passes its guards because finally has
                                            // already aborted the connection and the failed
                                            // subscription reports disposed.
                                            addDisposable(
                                                    Flowable.timer(3000, TimeUnit.MILLISECONDS)
                                                            .observeOn(Schedulers.io())
                                                            .subscribe(new Consumer<Long>() {
                                                                           @Override
                                                                           public void accept(Long aLong) {
                                                                               connect(device);
                                                                           }
                                                                       }
                                                            ));
                                        }
                                    }
                );
        // Keeping the consume subscription in the container lets disconnect stop the loop.
        addDisposable(consuming);
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * 关闭连接
     */
    public void disconnect() {
        // Disposed first: the consume loop then ends without an error (closing its connection
        // under it would raise one that nothing receives any more, and schedule a retry).
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        // channel is set to null only when close succeeds.
        if (channel != null) {
            try {
                channel.close();
                channel = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A disposed CompositeDisposable disposes anything added to it at once, so without this
        // new container the next connect would lose its subscription immediately.
        disposables = new CompositeDisposable();
    }
}
