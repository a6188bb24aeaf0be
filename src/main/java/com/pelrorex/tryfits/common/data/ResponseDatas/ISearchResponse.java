package com.pelrorex.tryfits.common.data.ResponseDatas;

public interface ISearchResponse {
}
