package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.List;
import java.util.Map;

/** The stand-in's central service routes: sign-in, password reset, the user's projects and roles. */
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
        // The projects the user has a role on, each with its root on this stand-in.
        StandInServer.route("GET", BASE + "CredentialService.asmx/GetUserProjects", request -> {
            URI central = StandInServer.centralUrl();
            JsonArray projects = new JsonArray();
            for (JsonObject project : StandInServer.rows("projects")) {
                String projectId = project.get("projectId").getAsString();
                if (!StandInServer.rows("roles", "emailId", request.get("emailId"), "projId", projectId).isEmpty()) {
                    JsonObject row = project.deepCopy();
                    row.addProperty("baseUrlProj", central.getScheme() + "://" + central.getAuthority() + StandInServer.PROJECT);
                    projects.add(row);
                }
            }
            return StandInServer.json(projects);
        });
        StandInServer.route("GET", BASE + "CredentialService.asmx/GetProjectRoles",
                StandInServer.list("roles", "emailId", "emailId", "projId", "ProjId"));
    }
}
