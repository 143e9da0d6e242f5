package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** The stand-in's fit-up routes: fit-up reports and their joints, tack welds, and the subcontractors' fit-up/weld report prefixes. */
class FitupRoutes {
    static final String BASIC_TABLES = CentralService.BASE + "BasicTablesService.asmx/";

    /** A report joint's keys (FitupReportJoint), each followed by the weld's key it is read from. */
    private static final String[] REPORT_JOINT_KEYS = {"joint_id", "jointId", "iso_title", "title", "sheet", "sheet",
            "spool", "spoolNo", "joint_no", "jointNo", "crw_code", "crwCode", "fitup_rep_no", "fitupRepNo",
            "fitup_date", "fitupDate", "fitup_insp", "fitupInsp"};

    /** The signature keys of a report, blank until it is approved. */
    private static final String[] SIGN_KEYS = {"prep_by_name", "prep_by_apprv_date", "prep_by_sign", "rev_by_name",
            "rev_by_apprv_date", "rev_by_sign", "apprv_by_name", "apprv_by_apprv_date", "apprv_by_sign"};

    static void addRoutes() {
        StandInServer.route("GET", StandInServer.API + "FitupReport/{p}/{sc}",
                StandInServer.list("fitupReports", "proj_id", "p", "sc_id", "sc"));
        // A new report as posted, with the next rep_id and seq_no of its project and subcontractor, and the subcontractor's name.
        StandInServer.route("POST", StandInServer.API + "FitupReport/{p}", addReport("fitupReports", SIGN_KEYS));
        // The welds fitted up under the report.
        StandInServer.route("GET", StandInServer.API + "FitupReportJoint/{p}/{rep}", reportJoints("fitupRepNo", REPORT_JOINT_KEYS));

        // The subcontractor's welds of an isometric with no tack weld yet.
        StandInServer.route("GET", StandInServer.API + "TackWeld/{p}/{sc}/{iso}", request -> StandInServer.json(StandInServer.rows("welds",
                "projId", request.get("p"), "subconId", request.get("sc"), "isoId", request.get("iso"), "tackRepNo", "")));
        // A tack weld as posted, also marked on its weld.
        StandInServer.route("POST", StandInServer.API + "TackWeld/{p}", request -> {
            request.body.addProperty("projId", Integer.parseInt(request.get("p")));
            for (JsonObject weld : StandInServer.rows("welds", "projId", request.get("p"), "jointId", request.body.get("joint_id").getAsString())) {
                weld.addProperty("tackRepNo", request.body.get("rep_no").getAsString());
                weld.addProperty("tackDate", request.body.get("rep_date").getAsString());
            }
            return StandInServer.add("tackWelds", "tack_id").handle(request);
        });

        StandInServer.route("GET", BASIC_TABLES + "GetSubconReportPrefixes", StandInServer.list("subconReportPrefixes", "projId", "ProjId"));
        // One row of prefixes per subcontractor: a second one for the same subcontractor is not added.
        StandInServer.route("GET", BASIC_TABLES + "AddSubconReportPrefix", request -> {
            if (!prefixes(request).isEmpty()) {
                return StandInServer.json(Map.of("numberOfRows", 0));
            }
            List<JsonObject> subcons = StandInServer.rows("subcons", "projId", request.get("ProjId"), "subconId", request.get("SubconId"));
            JsonObject row = new JsonObject();
            row.addProperty("projId", Integer.parseInt(request.get("ProjId")));
            row.addProperty("subconId", Integer.parseInt(request.get("SubconId")));
            row.addProperty("subconName", subcons.isEmpty() ? "" : subcons.get(0).get("name").getAsString());
            row.addProperty("fitupPrefix", request.get("FitupPrefix"));
            row.addProperty("weldingPrefix", request.get("WeldingPrefix"));
            row.addProperty("fitupWeldingContinuous", "N");
            StandInServer.table("subconReportPrefixes").add(row);
            return StandInServer.json(Map.of("numberOfRows", 1));
        });
        StandInServer.route("GET", BASIC_TABLES + "UpdateSubconReportPrefix", request -> {
            List<JsonObject> found = prefixes(request);
            for (JsonObject row : found) {
                row.addProperty("fitupPrefix", request.get("FitupPrefix"));
                row.addProperty("weldingPrefix", request.get("WeldingPrefix"));
                row.addProperty("fitupWeldingContinuous", request.get("fitupWeldingContinuous"));
            }
            return StandInServer.json(Map.of("numberOfRows", found.size()));
        });
        StandInServer.route("GET", BASIC_TABLES + "DeleteSubconReportPrefix", request -> {
            List<JsonObject> found = prefixes(request);
            found.forEach(StandInServer.table("subconReportPrefixes")::remove);
            return StandInServer.json(Map.of("numberOfRows", found.size()));
        });
    }

    /** The prefix rows of the request's project and subcontractor. */
    private static List<JsonObject> prefixes(StandInServer.Request request) {
        return StandInServer.rows("subconReportPrefixes", "projId", request.get("ProjId"), "subconId", request.get("SubconId"));
    }

    /** POST: a report as posted, with the next seq_no of its project and subcontractor, the subcontractor's name and blank signatures. */
    static StandInServer.Handler addReport(String table, String[] signKeys) {
        return request -> {
            JsonObject report = request.body;
            String project = report.get("proj_id").getAsString(), subcon = report.get("sc_id").getAsString();
            report.addProperty("proj_id", Integer.parseInt(project));
            report.addProperty("sc_id", Integer.parseInt(subcon));
            int seqNo = 0;
            for (JsonObject row : StandInServer.rows(table, "proj_id", project, "sc_id", subcon)) {
                seqNo = Math.max(seqNo, row.get("seq_no").getAsInt());
            }
            report.addProperty("seq_no", seqNo + 1);
            List<JsonObject> subcons = StandInServer.rows("subcons", "subconId", subcon);
            report.addProperty("sub_con_name", subcons.isEmpty() ? "" : subcons.get(0).get("name").getAsString());
            for (String key : signKeys) {
                report.addProperty(key, "");
            }
            return StandInServer.add(table, "rep_id").handle(request);
        };
    }

    /** GET: the project's welds whose report key holds the report number, each as a report joint (keys: joint key, weld key, ...). */
    static StandInServer.Handler reportJoints(String repNoKey, String[] keys) {
        return request -> {
            JsonArray joints = new JsonArray();
            for (JsonObject weld : StandInServer.rows("welds", "projId", request.get("p"), repNoKey, request.get("rep"))) {
                JsonObject joint = new JsonObject();
                for (int i = 0; i < keys.length; i += 2) {
                    joint.add(keys[i], weld.get(keys[i + 1]));
                }
                joints.add(joint);
            }
            return StandInServer.json(joints);
        };
    }
}
