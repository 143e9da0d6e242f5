package standin;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** The stand-in's structure service: structures and members by search text, member details, stage updates. */
class StructureRoutes {
    static final String BASE = StandInServer.ASMX + "StructureService.asmx/";

    /** UpdateMemberReport's ActivityId, as the member's date key for that stage. */
    private static final Map<String, String> STAGE_DATES = Map.of("1", "markingDate", "2", "weldingDate",
            "3", "ndeDate", "4", "sentToSiteDate", "5", "recvdAtSiteDate", "6", "erecDate", "7", "alignDate",
            "8", "boltingDate", "9", "groutingDate", "10", "touchUpDate");

    static void addRoutes() {
        StandInServer.route("GET", BASE + "GetStrMaster", search("strMasters", "tagNo"));
        StandInServer.route("GET", BASE + "GetStrMembers", search("strMembers", "memberNo"));
        StandInServer.route("GET", BASE + "GetMemberDetailById", request -> ProjectService.member(
                StandInServer.rows("strMembers", "projId", request.get("ProjId"), "mbrId", request.get("MemberId"))));
        // Stores the report date as the member's date for the stage; answers the rows changed.
        StandInServer.route("GET", BASE + "UpdateMemberReport", request -> {
            String dateKey = STAGE_DATES.get(request.get("ActivityId"));
            List<JsonObject> found = dateKey == null ? List.of()
                    : StandInServer.rows("strMembers", "projId", request.get("ProjId"), "mbrId", request.get("MemberId"));
            found.forEach(row -> row.addProperty(dateKey, request.get("ReportDate")));
            return StandInServer.json(Map.of("numberOfRows", found.size()));
        });
    }

    /** GET: the project's rows whose key holds the search text (TagNo). */
    private static StandInServer.Handler search(String table, String key) {
        return request -> {
            List<JsonObject> found = StandInServer.rows(table, "projId", request.get("ProjId"));
            found.removeIf(row -> !row.get(key).getAsString().contains(request.get("TagNo")));
            return StandInServer.json(found);
        };
    }
}
