/*
 * Answers the app's RFI calls from StandInServer's tables. The list routes filter rows by path
 * values, and the POST and DELETE handlers add, change or remove rows, so later GETs see the
 * change. addItem copies its isometric, spool and joint fields from the project's spools, welds
 * and isometrics rows, so those tables must already hold the item.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The stand-in's RFI routes: categories, inspection statuses, RFIs, their spools and joints, disciplines. */
class RfiRoutes {

    static void addRoutes() {
        String rfi = StandInServer.API + "RFI/{p}";
        StandInServer.route("GET", rfi + "/Categories", StandInServer.list("rfiCategories", "projId", "p"));
        StandInServer.route("GET", rfi + "/InspStatus", StandInServer.list("rfiInspStatuses", "projId", "p"));
        StandInServer.route("GET", rfi + "/{sc}/{type}", StandInServer.list("rfis", "proj_id", "p", "sc_id", "sc", "type_id", "type"));
        StandInServer.route("GET", rfi + "/{sc}", StandInServer.list("rfis", "proj_id", "p", "sc_id", "sc"));
        StandInServer.route("POST", rfi + "/UpdateInspStatus", RfiRoutes::updateInspStatus);
        StandInServer.route("POST", rfi, RfiRoutes::addRfi);
        String detail = StandInServer.API + "RFIDetail/{p}";
        StandInServer.route("GET", detail + "/{rfi}/Spools", StandInServer.list("rfiSpools", "rfi_id", "rfi"));
        StandInServer.route("GET", detail + "/{rfi}/Joints", StandInServer.list("rfiJoints", "rfi_id", "rfi"));
        StandInServer.route("DELETE", detail + "/{rfi}/{id}/Spool", deleteItem("rfiSpools", "spool_id"));
        StandInServer.route("DELETE", detail + "/{rfi}/{id}/Joint", deleteItem("rfiJoints", "joint_id"));
        StandInServer.route("POST", detail, RfiRoutes::addItem);
        StandInServer.route("GET", StandInServer.API + "MasterTables/Disciplines/{p}", StandInServer.list("disciplines", "projId", "p"));
    }

    private static String text(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null ? "" : value.getAsString();
    }

    /** A new RFI of the project, numbered on from the trailing digits of its rfi_no (seq_no_int). */
    private static StandInServer.Response addRfi(StandInServer.Request request) {
        JsonObject row = request.body.deepCopy();
        Matcher seq = Pattern.compile("(\\d+)$").matcher(text(row, "rfi_no"));
        row.addProperty("proj_id", Integer.parseInt(request.get("p")));
        row.addProperty("rfi_id", StandInServer.nextId("rfis", "rfi_id"));
        row.addProperty("seq_no_int", seq.find() ? Integer.parseInt(seq.group(1)) : 0);
        StandInServer.table("rfis").add(row);
        return new StandInServer.Response(201, row.toString());
    }

    /** Sets an RFI's status and hold flag; the app sends the flag as true/false and reads it back as Y/N. */
    private static StandInServer.Response updateInspStatus(StandInServer.Request request) {
        List<JsonObject> found = StandInServer.rows("rfis", "proj_id", request.get("p"), "rfi_id", text(request.body, "rfi_id"));
        for (JsonObject rfi : found) {
            rfi.addProperty("insp_status", text(request.body, "insp_status"));
            rfi.addProperty("hold_flg", "true".equals(text(request.body, "hold_flg")) ? "Y" : "N");
        }
        return new StandInServer.Response(found.isEmpty() ? 404 : 200, "");
    }

    /**
     * Puts a spool (spool_id) or a joint (joint_id) of the project on an RFI: 404 for an unknown
     * RFI, spool or joint, 409 for one already on the RFI.
     */
    private static StandInServer.Response addItem(StandInServer.Request request) {
        boolean spool = request.body.has("spool_id");
        String table = spool ? "rfiSpools" : "rfiJoints";
        String key = spool ? "spool_id" : "joint_id";
        String p = request.get("p");
        String rfiId = text(request.body, "rfi_id");
        String id = text(request.body, key);
        List<JsonObject> item = spool ? StandInServer.rows("spools", "projId", p, "SpoolId", id)
                : StandInServer.rows("welds", "projId", p, "jointId", id);
        if (item.isEmpty() || StandInServer.rows("rfis", "proj_id", p, "rfi_id", rfiId).isEmpty()) {
            return new StandInServer.Response(404, "");
        }
        if (!StandInServer.rows(table, "rfi_id", rfiId, key, id).isEmpty()) {
            return new StandInServer.Response(409, "");
        }
        JsonObject from = item.get(0);
        JsonObject row = new JsonObject();
        row.addProperty("rfi_id", Integer.parseInt(rfiId));
        row.addProperty(key, Integer.parseInt(id));
        if (spool) {
            row.addProperty("iso_title1", text(from, "IsoTitle1"));
            row.addProperty("spool", text(from, "PieceNo"));
            row.addProperty("wo_name", "");
        } else {
            JsonObject iso = StandInServer.rows("isometrics", "projId", p, "isoId", text(from, "isoId")).get(0);
            row.addProperty("iso_title1", text(iso, "isoTitle"));
            row.addProperty("sheet", "");
            row.addProperty("spool", text(from, "spoolNo"));
            row.addProperty("joint_no", text(from, "jointNo"));
            row.addProperty("crw_code", "");
            row.addProperty("symbol", "");
            row.addProperty("joint_size", "");
            row.addProperty("joint_size_dec", 0.0);
            row.addProperty("joint_type", text(from, "jointType"));
        }
        row.addProperty("remarks", "");
        StandInServer.table(table).add(row);
        return new StandInServer.Response(201, row.toString());
    }

    /** DELETE: takes the spool or joint off the RFI; 404 when it is not on it. */
    private static StandInServer.Handler deleteItem(String table, String key) {
        return request -> {
            List<JsonObject> found = StandInServer.rows(table, "rfi_id", request.get("rfi"), key, request.get("id"));
            found.forEach(StandInServer.table(table)::remove);
            return new StandInServer.Response(found.isEmpty() ? 404 : 200, "");
        };
    }
}
