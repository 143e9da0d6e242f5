/*
 * Imitates the spool paint service and the spool paint report API over StandInServer's tables.
 * Requests, their spool items and reports are rows that the create and add handlers append and
 * that updatePaintReport edits in place. The service's write calls answer with a changed-row
 * count, while the report API answers 201 with the new row or 409 with a message.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** The stand-in's spool painting routes: paint requests and their spools by painting activity, and the subcontractors' paint reports. */
class SpoolPaintRoutes {
    static final String PAINT = StandInServer.ASMX + "SpoolPaintService.asmx/";

    static void addRoutes() {
        StandInServer.route("GET", PAINT + "GetRequestNumbers", StandInServer.list("splPaintRequests",
                "projId", "ProjId", "activityId", "ActivityId", "subconId", "SubconId"));
        StandInServer.route("GET", PAINT + "CreateRequest", SpoolPaintRoutes::createRequest);
        StandInServer.route("GET", PAINT + "GetRequestItems", StandInServer.list("splPaintRequestItems",
                "projId", "ProjId", "activityId", "ActivityId", "RequestId", "RequestId"));
        StandInServer.route("GET", PAINT + "AddRequestItem", SpoolPaintRoutes::addRequestItem);
        // The request of the painting activity a spool is on, {"itemId":0,...} when it is on none.
        StandInServer.route("GET", PAINT + "GetRequestNumberBySpoolId", request -> {
            String p = request.get("ProjId");
            for (JsonObject item : StandInServer.rows("splPaintRequestItems", "projId", p,
                    "activityId", request.get("ActivityId"), "SpoolId", request.get("SpoolId"))) {
                JsonObject paintRequest = StandInServer.rows("splPaintRequests", "projId", p,
                        "requestId", item.get("RequestId").getAsString()).get(0);
                return StandInServer.json(Map.of("itemId", paintRequest.get("requestId").getAsInt(),
                        "itemName", paintRequest.get("requestNumber").getAsString()));
            }
            return StandInServer.json(Map.of("itemId", 0, "itemName", ""));
        });
        StandInServer.route("GET", PAINT + "UpdatePaintReport", SpoolPaintRoutes::updatePaintReport);

        StandInServer.route("GET", StandInServer.API + "SpoolPaint/{p}/{sc}/Master",
                StandInServer.list("splPaintReports", "proj_Id", "p", "sc_id", "sc"));
        StandInServer.route("POST", StandInServer.API + "SpoolPaint/{p}/", SpoolPaintRoutes::addReport);
    }

    /** Stores a new request of the activity and subcontractor; refuses a number they already use. */
    private static StandInServer.Response createRequest(StandInServer.Request request) {
        String p = request.get("ProjId"), activityId = request.get("ActivityId"), subconId = request.get("SubconId");
        if (!StandInServer.rows("splPaintRequests", "projId", p, "activityId", activityId, "subconId", subconId,
                "requestNumber", request.get("RequestNo")).isEmpty()) {
            return StandInServer.rowsChanged(0);
        }
        JsonObject row = new JsonObject();
        row.addProperty("projId", Integer.parseInt(p));
        row.addProperty("activityId", Integer.parseInt(activityId));
        row.addProperty("subconId", Integer.parseInt(subconId));
        row.addProperty("requestId", StandInServer.nextId("splPaintRequests", "requestId"));
        row.addProperty("requestNumber", request.get("RequestNo"));
        row.addProperty("requestDate", request.get("RequestDate"));
        row.addProperty("seqNo", seqNo(request.get("RequestNo")));
        StandInServer.table("splPaintRequests").add(row);
        return StandInServer.rowsChanged(1);
    }

    /** Puts a project spool on a request; refuses an unknown spool or request. */
    private static StandInServer.Response addRequestItem(StandInServer.Request request) {
        String p = request.get("ProjId"), requestId = request.get("RequestId");
        List<JsonObject> spools = StandInServer.rows("spools", "projId", p, "SpoolId", request.get("SpoolId"));
        List<JsonObject> requests = StandInServer.rows("splPaintRequests", "projId", p, "requestId", requestId);
        if (spools.isEmpty() || requests.isEmpty()) {
            return StandInServer.rowsChanged(0);
        }
        JsonObject row = new JsonObject();
        row.addProperty("projId", Integer.parseInt(p));
        row.add("activityId", requests.get(0).get("activityId"));
        row.addProperty("RequestId", Integer.parseInt(requestId));
        for (String key : new String[]{"SpoolId", "IsoTitle1", "SheetNo", "PieceNo"}) {
            row.add(key, spools.get(0).get(key));
        }
        row.addProperty("reportNo", "");
        row.addProperty("reportDate", "");
        StandInServer.table("splPaintRequestItems").add(row);
        return StandInServer.rowsChanged(1);
    }

    /** Files the spool of the request as painted under a report of the project; refuses a report number there is none of. */
    private static StandInServer.Response updatePaintReport(StandInServer.Request request) {
        String p = request.get("ProjId");
        if (StandInServer.rows("splPaintReports", "proj_Id", p, "rep_no", request.get("ReportNo")).isEmpty()) {
            return StandInServer.rowsChanged(0);
        }
        List<JsonObject> found = StandInServer.rows("splPaintRequestItems", "projId", p, "activityId", request.get("ActivityId"),
                "RequestId", request.get("RequestId"), "SpoolId", request.get("SpoolId"));
        for (JsonObject item : found) {
            item.addProperty("reportNo", request.get("ReportNo"));
            item.addProperty("reportDate", request.get("ReportDate"));
        }
        return StandInServer.rowsChanged(found.size());
    }

    /** A new report of the subcontractor (201), with its name and the number's sequence; 409 for a number it already has. */
    private static StandInServer.Response addReport(StandInServer.Request request) {
        String p = request.get("p"), subconId = request.body.get("sc_id").getAsString(), repNo = request.body.get("rep_no").getAsString();
        if (!StandInServer.rows("splPaintReports", "proj_Id", p, "sc_id", subconId, "rep_no", repNo).isEmpty()) {
            return new StandInServer.Response(409, "{\"Message\":\"The report number is in use\"}");
        }
        List<JsonObject> subcons = StandInServer.rows("subcons", "projId", p, "subconId", subconId);
        JsonObject row = new JsonObject();
        row.addProperty("proj_Id", Integer.parseInt(p));
        row.addProperty("rep_id", StandInServer.nextId("splPaintReports", "rep_id"));
        row.addProperty("rep_no", repNo);
        row.add("create_date", request.body.get("create_date"));
        row.add("create_by", request.body.get("create_by"));
        row.addProperty("sc_id", Integer.parseInt(subconId));
        row.addProperty("sub_con_name", subcons.isEmpty() ? "" : subcons.get(0).get("name").getAsString());
        row.addProperty("pdf_flg", "N");
        row.addProperty("seq_no_int", seqNo(repNo));
        row.add("remarks", request.body.get("remarks"));
        StandInServer.table("splPaintReports").add(row);
        return new StandInServer.Response(201, row.toString());
    }

    /** The number's last digits as its sequence, 0 when it ends in none. */
    private static int seqNo(String number) {
        return Integer.parseInt("0" + number.replaceAll(".*?(\\d*)$", "$1"));
    }

}
