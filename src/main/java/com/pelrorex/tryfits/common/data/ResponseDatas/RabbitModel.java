package com.pelrorex.tryfits.common.data.ResponseDatas;

/**
 * A message the server pushes to this device.
 */
public class RabbitModel {
}
