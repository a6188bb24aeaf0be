/*
 * Three small holders pair a request code with a payload, so a screen listening to a presenter's
 * streams can tell which request each value answers.
 */
package com.pelrorex.tryfits.common.presenter;

import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

/**
 * Base of the presenters: a view model whose results carry the request code they answer.
 */
public class BasePresenter extends BaseViewModel {

    public static class SplitListResult {
        public int requestCode;
        public Object data;

        public SplitListResult(int requestCode, Object data) {
            this.requestCode = requestCode;
            this.data = data;
        }
    }

    /**
     * status is a success flag for the request with this code.
     */
    public static class StatusResult {
        public int requestCode;
        public boolean status;

        public StatusResult(int requestCode, boolean status) {
            this.requestCode = requestCode;
            this.status = status;
        }
    }

    public static class RecordResult {
        public int requestCode;
        public Object data;

        public RecordResult(int requestCode, Object data) {
            this.requestCode = requestCode;
            this.data = data;
        }
    }
}
