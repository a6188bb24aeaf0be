package com.pelrorex.tryfits.common.data.ResponseDatas;

import java.io.Serializable;

/**
 * A body part chosen to shape.
 */
public class PositionV2 implements Serializable {
}
