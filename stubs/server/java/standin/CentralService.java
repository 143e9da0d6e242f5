package standin;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** The stand-in's central service routes: sign-in and password reset. */
class CentralService {
    static final String BASE = StandInServer.centralUrl().getPath();

    static void addRoutes() {
        StandInServer.route("GET", BASE + "CredentialService.asmx/GetLoginSystem", request -> {
            List<JsonObject> users = StandInServer.rows("users",
                    "emailId", request.get("emailId"), "secret", request.get("secret"));
            return StandInServer.json(Map.of("Success", !users.isEmpty()));
        });
        StandInServer.route("GET", BASE + "CredentialService.asmx/ResetPassword", request -> {
            boolean known = !StandInServer.rows("users", "emailId", request.get("emailId")).isEmpty();
            if (known) {
                JsonObject reset = new JsonObject();
                reset.addProperty("emailId", request.get("emailId"));
                StandInServer.table("passwordResets").add(reset);
            }
            return StandInServer.json(Map.of("Success", known));
        });
    }
}
