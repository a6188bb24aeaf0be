package com.pelrorex.tryfits.common.data.RequestDatas;

/**
 * An article tag found by a tag search.
 */
public class SearchTagData {
}
