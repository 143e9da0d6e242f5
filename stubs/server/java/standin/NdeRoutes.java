package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** The stand-in's NDE routes: NDT reports, the NDT service (types, welds awaiting NDT, results) and the NDE report prefixes. */
class NdeRoutes {
    static final String NDT = StandInServer.ASMX + "NdtService.asmx/";
    static final String BASIC_TABLES = CentralService.BASE + "BasicTablesService.asmx/";

    static void addRoutes() {
        StandInServer.route("GET", StandInServer.API + "NDTReport/{p}/{sc}/{type}/Master",
                StandInServer.list("ndtReports", "proj_id", "p", "sc_id", "sc", "nde_type_id", "type"));
        // A new report, with the names of its subcontractor and NDT type and the number's sequence (its last digits).
        StandInServer.route("POST", StandInServer.API + "NDTReport/{p}", request -> {
            JsonObject row = request.body.deepCopy();
            for (String key : new String[]{"proj_id", "sc_id", "nde_type_id"}) {
                row.addProperty(key, Integer.parseInt(row.get(key).getAsString()));
            }
            row.addProperty("rep_id", StandInServer.nextId("ndtReports", "rep_id"));
            row.addProperty("sub_con_name", name("subcons", "subconId", row.get("sc_id").getAsString(), "name"));
            row.addProperty("nde_type", name("ndtTypes", "ndtId", row.get("nde_type_id").getAsString(), "ndtType"));
            row.addProperty("pdf_flg", "N");
            row.addProperty("seq_no_int", Integer.parseInt("0" + row.get("rep_no").getAsString().replaceAll(".*?(\\d*)$", "$1")));
            StandInServer.table("ndtReports").add(row);
            return new StandInServer.Response(201, row.toString());
        });

        StandInServer.route("GET", NDT + "GetNdtTypes", StandInServer.list("ndtTypes", "projId", "ProjId"));
        // The subcontractor's welds of the isometric with an NDE request of the type that has no result yet, each with that request.
        StandInServer.route("GET", NDT + "GetWeldsNdtNotDone", request -> {
            JsonArray welds = new JsonArray();
            for (JsonObject weld : StandInServer.rows("welds", "projId", request.get("ProjId"),
                    "subconId", request.get("SubconId"), "isoId", request.get("IsoId"))) {
                for (JsonObject nde : StandInServer.rows("ndeRequests", "projId", request.get("ProjId"),
                        "ndeTypeId", request.get("NdeTypeId"), "jointId", weld.get("jointId").getAsString(), "repNo", "")) {
                    JsonObject row = weld.deepCopy();
                    row.add("ndeReqId", nde.get("ndeReqId"));
                    row.add("ndeReqNo", nde.get("ndeReqNo"));
                    welds.add(row);
                }
            }
            return StandInServer.json(welds);
        });
        // Records the result on the weld's NDE request; answers the rows changed.
        StandInServer.route("GET", NDT + "SaveNdtReport", request -> {
            List<JsonObject> found = StandInServer.rows("ndeRequests", "projId", request.get("ProjId"),
                    "ndeReqId", request.get("NdeReqId"), "jointId", request.get("JointId"));
            for (JsonObject row : found) {
                row.addProperty("repNo", request.get("RepNo"));
                row.addProperty("ndeDate", request.get("NdeDate"));
                row.addProperty("passFlagId", Integer.parseInt(request.get("PassFlagId")));
                row.addProperty("totalFilms", Integer.parseInt(request.get("TotalFilms")));
                row.addProperty("acptFilms", Integer.parseInt(request.get("AcptFilms")));
            }
            return StandInServer.json(Map.of("numberOfRows", found.size()));
        });

        StandInServer.route("GET", BASIC_TABLES + "GetNdeReportPrefixes", StandInServer.list("ndeReportPrefixes", "projId", "ProjId"));
        // One prefix per subcontractor and NDE type: a second one for the same pair is not added.
        StandInServer.route("GET", BASIC_TABLES + "AddNdeReportPrefix", request -> {
            if (!prefixes(request).isEmpty()) {
                return StandInServer.json(Map.of("numberOfRows", 0));
            }
            JsonObject row = new JsonObject();
            row.addProperty("projId", Integer.parseInt(request.get("ProjId")));
            row.addProperty("subconId", Integer.parseInt(request.get("SubconId")));
            row.addProperty("subconName", name("subcons", "subconId", request.get("SubconId"), "name"));
            row.addProperty("ndeTypeId", Integer.parseInt(request.get("ndeTypeId")));
            row.addProperty("ndeTypeName", name("ndtTypes", "ndtId", request.get("ndeTypeId"), "ndtType"));
            row.addProperty("reportPrefix", request.get("reportPrefix"));
            StandInServer.table("ndeReportPrefixes").add(row);
            return StandInServer.json(Map.of("numberOfRows", 1));
        });
        StandInServer.route("GET", BASIC_TABLES + "UpdateNdeReportPrefix", request -> {
            List<JsonObject> found = prefixes(request);
            found.forEach(row -> row.addProperty("reportPrefix", request.get("reportPrefix")));
            return StandInServer.json(Map.of("numberOfRows", found.size()));
        });
        StandInServer.route("GET", BASIC_TABLES + "DeleteNdeReportPrefix", request -> {
            List<JsonObject> found = prefixes(request);
            found.forEach(StandInServer.table("ndeReportPrefixes")::remove);
            return StandInServer.json(Map.of("numberOfRows", found.size()));
        });
    }

    /** The prefix rows of the request's project, subcontractor and NDE type. */
    private static List<JsonObject> prefixes(StandInServer.Request request) {
        return StandInServer.rows("ndeReportPrefixes", "projId", request.get("ProjId"),
                "subconId", request.get("SubconId"), "ndeTypeId", request.get("ndeTypeId"));
    }

    /** The nameKey of the first row whose idKey holds id, or "" when there is none. */
    private static String name(String table, String idKey, String id, String nameKey) {
        List<JsonObject> found = StandInServer.rows(table, idKey, id);
        return found.isEmpty() ? "" : found.get(0).get(nameKey).getAsString();
    }
}
