package apiserver;

import com.google.gson.JsonObject;

/**
 * Stand-in for the app's backend API: the settings paths. A scanned QR code is recorded for the user
 * and answered with the page the code names.
 */
public class SettingsRoutes {

    private final Store store;

    SettingsRoutes(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post("/qrcode", this::scan);
    }

    private Object scan(Call call) {
        String code = call.required("code");
        JsonObject scan = new JsonObject();
        scan.addProperty("userId", store.user(call).id);
        scan.addProperty("code", code);
        store.scans.add(scan);
        JsonObject answer = new JsonObject();
        answer.addProperty("msg", "扫码成功");
        answer.addProperty("url", code);
        return answer;
    }
}
