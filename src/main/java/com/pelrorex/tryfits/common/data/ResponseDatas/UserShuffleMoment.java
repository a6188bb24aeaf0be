package com.pelrorex.tryfits.common.data.ResponseDatas;

public class UserShuffleMoment {
}
