/*
 * Tests RabbitMqClient end to end against a local RabbitMQ broker. setUp signs a new account into
 * the in-process API server and fetches that account's broker URI and login queue through
 * NetServiceImpl. It then declares the queue from its own broker connection and subscribes a
 * counter on the EventBus. The test publishes from that connection and waits for the client to
 * post each message. tearDown disconnects the client before deleting the queue and stopping the
 * server.
 */
package com.pelrorex.tryfits.common.mq;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.DeviceRabbitMQRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.DeviceBody;
import com.pelrorex.tryfits.common.data.ResponseDatas.RabbitModel;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.utils.SpUtils;
import com.pelrorex.tryfits.common.utils.TokenStore;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import apiserver.Account;
import apiserver.ApiServer;

/**
 * RabbitMqClient against the local RabbitMQ broker (loopback, guest), connected to the queue that
 * /devices names for the signed-in user. The broker must be running (rabbitmq-server -detached).
 */
@RunWith(RobolectricTestRunner.class)
public class RabbitMqClientTest {

    /** Counts the RabbitModels posted on the EventBus. */
    public static class Receiver {
        /**
         * Starts with no permits and gets one per posted message, so each tryAcquire waits for
         * exactly one message. A message that arrives before the wait still leaves its permit.
         */
        final Semaphore arrived = new Semaphore(0);

        @Subscribe
        public void onMessage(RabbitModel model) {
            arrived.release();
        }
    }

    private ApiServer server;
    private Connection broker;
    private Channel channel;
    private DeviceBody device;
    private final Receiver receiver = new Receiver();

    @Before
    public void setUp() throws Exception {
        // The held instances are cleared so that the getInstance calls below start from nothing an
        // earlier test left behind.
        SpUtils.instance = null;
        NetServiceImpl.instance = null;
        RabbitMqClient.instance = null;
        Context context = RuntimeEnvironment.getApplication();
        server = ApiServer.start(0);
        // The server took a free port (start(0)), so the base URL must be stored before
        // NetServiceImpl is asked for anything.
        PreferenceUtils2.getInstance(context).put(ApiUrls.baseUrlKey, server.getBaseUrl());
        Account account = server.getStore().newAccount();
        // A session token for a brand-new account authenticates GET /devices. That route ends the
        // queue name with the account id, so each run gets its own queue.
        TokenStore.getInstance(context).setToken(server.getStore().openSession(account).token);
        device = NetServiceImpl.getInstance(context).fetchDeviceStatus(new DeviceRabbitMQRequest()).data;

        ConnectionFactory factory = new ConnectionFactory();
        factory.setUri(device.getUri());
        broker = factory.newConnection();
        channel = broker.createChannel();
        // Flags are durable=false, exclusive=false, autoDelete=false. The queue exists before the
        // client connects, and messages published from this test's channel wait in it.
        channel.queueDeclare(device.getLoginQueue(), false, false, false, null);
        EventBus.getDefault().register(receiver);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(receiver);
        // Runs before the queue is deleted, so the client is not consuming from a queue that
        // disappears under it.
        RabbitMqClient.getInstance().disconnect();
        channel.queueDelete(device.getLoginQueue());
        broker.close();
        server.stop();
        RabbitMqClient.instance = null;
        NetServiceImpl.instance = null;
        SpUtils.instance = null;
    }

    @Test
    public void postsEachMessageAndConsumesAgainAfterItsConsumeLoopDies() throws Exception {
        RabbitMqClient.getInstance().connect(device);
        publish();
        assertArrives();

        // Deleting the queue cancels the consumer: the consume loop ends, the connection stays up.
        channel.queueDelete(device.getLoginQueue());
        // Redeclared with the same flags. The client is not called again, so the second arrival
        // shows that it resumed consuming by itself.
        channel.queueDeclare(device.getLoginQueue(), false, false, false, null);
        publish();
        assertArrives();
    }

    private void publish() throws Exception {
        // The default exchange "" routes by queue name. The body is an empty JSON object, which
        // the client must still post as a RabbitModel.
        channel.basicPublish("", device.getLoginQueue(), null, "{}".getBytes(StandardCharsets.UTF_8));
    }

    private void assertArrives() throws InterruptedException {
        assertTrue(receiver.arrived.tryAcquire(10, TimeUnit.SECONDS));
    }
}
