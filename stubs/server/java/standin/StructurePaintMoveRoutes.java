package standin;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** The stand-in's structure paint, movement and location services: paint requests and reports, transmittals, their members and locations. */
class StructurePaintMoveRoutes {
    static final String PAINT = StandInServer.ASMX + "StructurePaintService.asmx/";
    static final String MOVE = StandInServer.ASMX + "StructureMovementService.asmx/";
    static final String LOCATION = StandInServer.ASMX + "StructureLocationService.asmx/";

    /** UpdatePaintReport's ActivityId, as the request member's date key for that stage. */
    private static final Map<String, String> PAINT_DATES = Map.of("1", "blastingDate", "2", "primerDate",
            "3", "finalPaintDate", "4", "inspectionDate");

    static void addRoutes() {
        // The project's paint requests, all of them when SubconId is 0 (as the home menu opens the list).
        StandInServer.route("GET", PAINT + "GetRequestNumbers", request -> {
            List<JsonObject> found = StandInServer.rows("strPaintRequests", "projId", request.get("ProjId"));
            found.removeIf(row -> !"0".equals(request.get("SubconId"))
                    && !row.get("subconId").getAsString().equals(request.get("SubconId")));
            return StandInServer.json(found);
        });
        StandInServer.route("GET", PAINT + "CreateRequest", StructurePaintMoveRoutes::createRequest);
        StandInServer.route("GET", PAINT + "GetRequestItems",
                StandInServer.list("strPaintRequestItems", "projId", "ProjId", "RequestId", "RequestId"));
        StandInServer.route("GET", PAINT + "AddRequestItem", StructurePaintMoveRoutes::addRequestItem);
        // The paint request a member is on, {"itemId":0,...} when it is on none.
        StandInServer.route("GET", PAINT + "GetRequestNumberByMbrId", request -> {
            String p = request.get("ProjId");
            for (JsonObject item : StandInServer.rows("strPaintRequestItems", "projId", p, "MbrId", request.get("MbrId"))) {
                JsonObject paintRequest = StandInServer.rows("strPaintRequests", "projId", p,
                        "requestId", item.get("RequestId").getAsString()).get(0);
                return StandInServer.json(Map.of("itemId", paintRequest.get("requestId").getAsInt(),
                        "itemName", paintRequest.get("requestNumber").getAsString()));
            }
            return StandInServer.json(Map.of("itemId", 0, "itemName", ""));
        });
        StandInServer.route("GET", PAINT + "GetInspReportNumbers",
                StandInServer.list("strPaintReports", "projId", "ProjId", "subconId", "SubconId"));
        StandInServer.route("GET", PAINT + "UpdatePaintReport", StructurePaintMoveRoutes::updatePaintReport);

        StandInServer.route("GET", MOVE + "GetStrMoveCategories", StandInServer.list("strMoveCategories", "projId", "ProjId"));
        StandInServer.route("GET", MOVE + "GetStrTransByCatId",
                StandInServer.list("strTransmittals", "projId", "ProjId", "catId", "CatId", "subconId", "SubconId"));
        StandInServer.route("GET", MOVE + "addStrTrnsmittal", StructurePaintMoveRoutes::addTransmittal);
        StandInServer.route("GET", MOVE + "GetTransItems",
                StandInServer.list("strTransItems", "projId", "ProjId", "transId", "TransId", "catId", "CatId"));
        StandInServer.route("GET", MOVE + "SaveStrTransItem", StructurePaintMoveRoutes::addTransItem);
        StandInServer.route("GET", MOVE + "DeleteStrTransItem", request -> {
            List<JsonObject> found = StandInServer.rows("strTransItems", "projId", request.get("ProjId"),
                    "transId", request.get("TransId"), "MbrId", request.get("MbrId"));
            found.forEach(StandInServer.table("strTransItems")::remove);
            return StandInServer.rowsChanged(found.size());
        });

        locationRoutes(LOCATION + "GetTransLatLong", LOCATION + "SaveTransLocation", "strTransmittals");
    }

    /** Stores a new paint request with the next sequence number of the project; refuses a number already used. */
    private static StandInServer.Response createRequest(StandInServer.Request request) {
        String p = request.get("ProjId");
        if (!StandInServer.rows("strPaintRequests", "projId", p, "requestNumber", request.get("RequestNo")).isEmpty()) {
            return StandInServer.rowsChanged(0);
        }
        JsonObject row = new JsonObject();
        row.addProperty("projId", Integer.parseInt(p));
        row.addProperty("requestId", StandInServer.nextId("strPaintRequests", "requestId"));
        row.addProperty("requestNumber", request.get("RequestNo"));
        row.addProperty("requestDate", request.get("RequestDate"));
        row.addProperty("seqNo", nextSeqNo(StandInServer.rows("strPaintRequests", "projId", p)));
        row.addProperty("subconId", Integer.parseInt(request.get("SubconId")));
        row.addProperty("paintCode", request.get("PaintCode"));
        StandInServer.table("strPaintRequests").add(row);
        return StandInServer.rowsChanged(1);
    }

    /** Puts a project member on a paint request; refuses an unknown member or request. */
    private static StandInServer.Response addRequestItem(StandInServer.Request request) {
        String p = request.get("ProjId"), requestId = request.get("RequestId"), mbrId = request.get("MbrId");
        List<JsonObject> members = StandInServer.rows("strMembers", "projId", p, "mbrId", mbrId);
        if (members.isEmpty() || StandInServer.rows("strPaintRequests", "projId", p, "requestId", requestId).isEmpty()) {
            return StandInServer.rowsChanged(0);
        }
        JsonObject row = new JsonObject();
        row.addProperty("projId", Integer.parseInt(p));
        row.addProperty("RequestId", Integer.parseInt(requestId));
        row.addProperty("MbrId", Integer.parseInt(mbrId));
        row.addProperty("DwgNo", members.get(0).get("dwgNo").getAsString());
        row.addProperty("MemberNo", members.get(0).get("memberNo").getAsString());
        row.addProperty("Rfid", "");
        row.addProperty("SurfArea", Double.parseDouble(request.get("SurfArea")));
        PAINT_DATES.values().forEach(key -> row.addProperty(key, ""));
        row.addProperty("reportNo", "");
        StandInServer.table("strPaintRequestItems").add(row);
        return StandInServer.rowsChanged(1);
    }

    /**
     * Dates the stage of the member on its request; the inspection (4) also files the member under the
     * report number, and a report number not yet known becomes the subcontractor's next report.
     */
    private static StandInServer.Response updatePaintReport(StandInServer.Request request) {
        String p = request.get("ProjId"), dateKey = PAINT_DATES.get(request.get("ActivityId"));
        List<JsonObject> found = dateKey == null ? List.of() : StandInServer.rows("strPaintRequestItems",
                "projId", p, "RequestId", request.get("ReqId"), "MbrId", request.get("MbrId"));
        for (JsonObject item : found) {
            item.addProperty(dateKey, request.get("ReportDate"));
            if (!"4".equals(request.get("ActivityId"))) {
                continue;
            }
            item.addProperty("reportNo", request.get("ReportNo"));
            String subconId = StandInServer.rows("strPaintRequests", "projId", p, "requestId", request.get("ReqId"))
                    .get(0).get("subconId").getAsString();
            if (StandInServer.rows("strPaintReports", "projId", p, "reportNumber", request.get("ReportNo")).isEmpty()) {
                JsonObject report = new JsonObject();
                report.addProperty("projId", Integer.parseInt(p));
                report.addProperty("subconId", Integer.parseInt(subconId));
                report.addProperty("reportNumber", request.get("ReportNo"));
                report.addProperty("reportDate", request.get("ReportDate"));
                report.addProperty("seqNo", nextSeqNo(StandInServer.rows("strPaintReports", "projId", p, "subconId", subconId)));
                StandInServer.table("strPaintReports").add(report);
            }
        }
        return StandInServer.rowsChanged(found.size());
    }

    /** Stores a new transmittal, the next of its category and subcontractor; refuses a number already used. */
    private static StandInServer.Response addTransmittal(StandInServer.Request request) {
        String p = request.get("ProjId"), catId = request.get("CatId"), subconId = request.get("SubconId");
        List<JsonObject> categories = StandInServer.rows("strMoveCategories", "projId", p, "id", catId);
        if (categories.isEmpty() || !StandInServer.rows("strTransmittals", "projId", p, "serialNo", request.get("SerNo")).isEmpty()) {
            return StandInServer.json(Map.of("success", false, "rowId", 0));
        }
        boolean gps = "Y".equals(request.get("GpsAvl"));
        JsonObject row = new JsonObject();
        row.addProperty("projId", Integer.parseInt(p));
        row.addProperty("transId", StandInServer.nextId("strTransmittals", "transId"));
        row.addProperty("catId", Integer.parseInt(catId));
        row.addProperty("catName", categories.get(0).get("name").getAsString());
        row.addProperty("serialNo", request.get("SerNo"));
        row.addProperty("createDate", request.get("IssueDate"));
        row.addProperty("subconId", Integer.parseInt(subconId));
        row.addProperty("seqNo", nextSeqNo(StandInServer.rows("strTransmittals", "projId", p, "catId", catId, "subconId", subconId)));
        row.addProperty("storeId", Integer.parseInt(request.get("StoreId")));
        row.addProperty("remarks", request.get("Remarks"));
        row.addProperty("Latitude", gps ? Double.parseDouble(request.get("GpsLat")) : -1000);
        row.addProperty("Longitude", gps ? Double.parseDouble(request.get("GpsLong")) : -1000);
        StandInServer.table("strTransmittals").add(row);
        return StandInServer.json(Map.of("success", true, "rowId", row.get("transId").getAsInt()));
    }

    /** Puts a project member on a transmittal; {"itemId":0} for an unknown member or transmittal. */
    private static StandInServer.Response addTransItem(StandInServer.Request request) {
        String p = request.get("ProjId"), transId = request.get("TransId");
        List<JsonObject> members = StandInServer.rows("strMembers", "projId", p, "memberNo", request.get("MemberNo"));
        if (members.isEmpty() || transmittal(request).isEmpty()) {
            return StandInServer.json(Map.of("itemId", 0));
        }
        JsonObject row = new JsonObject();
        row.addProperty("projId", Integer.parseInt(p));
        row.addProperty("transId", Integer.parseInt(transId));
        row.addProperty("catId", Integer.parseInt(request.get("TransCatId")));
        row.addProperty("RequestId", StandInServer.nextId("strTransItems", "RequestId"));
        row.addProperty("MemberNo", members.get(0).get("memberNo").getAsString());
        row.addProperty("MbrId", members.get(0).get("mbrId").getAsInt());
        row.addProperty("DwgNo", members.get(0).get("dwgNo").getAsString());
        row.addProperty("Rfid", "");
        StandInServer.table("strTransItems").add(row);
        return StandInServer.json(Map.of("itemId", row.get("RequestId").getAsInt()));
    }

    private static List<JsonObject> transmittal(StandInServer.Request request) {
        return transmittal(request, "strTransmittals");
    }

    static List<JsonObject> transmittal(StandInServer.Request request, String table) {
        return StandInServer.rows(table, "projId", request.get("ProjId"), "transId", request.get("TransId"));
    }

    /** One more than the highest seqNo of the rows. */
    private static int nextSeqNo(List<JsonObject> rows) {
        return rows.stream().mapToInt(row -> row.get("seqNo").getAsInt()).max().orElse(0) + 1;
    }

    /**
     * A transmittal's location (-1000 for both when it has none: the map screen shows no marker)
     * and its save, for the transmittals of the table.
     */
    static void locationRoutes(String getPath, String savePath, String table) {
        StandInServer.route("GET", getPath, request -> {
            for (JsonObject trans : transmittal(request, table)) {
                return StandInServer.json(Map.of("Id", trans.get("transId").getAsInt(),
                        "Latitude", trans.get("Latitude").getAsDouble(), "Longitude", trans.get("Longitude").getAsDouble()));
            }
            return StandInServer.json(Map.of("Id", 0, "Latitude", -1000, "Longitude", -1000));
        });
        StandInServer.route("GET", savePath, request -> {
            List<JsonObject> found = transmittal(request, table);
            for (JsonObject trans : found) {
                trans.addProperty("Latitude", Double.parseDouble(request.get("Latitude")));
                trans.addProperty("Longitude", Double.parseDouble(request.get("Longitude")));
            }
            return StandInServer.rowsChanged(found.size());
        });
    }
}
