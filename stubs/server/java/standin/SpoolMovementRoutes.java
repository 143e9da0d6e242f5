/*
 * Imitates the spool tracking, spool location and transfer-setting services over StandInServer's
 * tables. Every route here is a GET, so each handler reads its arguments from the query, even for
 * writes. Refusals come back as a success flag, a zero id or a changed-row count, not as an error
 * status. A transmittal, a transmittal item or a setting is added only after its category,
 * transmittal, spool or type rows are found.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** The stand-in's spool movement routes: categories, transmittals, their spools, transfer reasons, locations and transfer-type settings. */
class SpoolMovementRoutes {
    static final String TRACKING = StandInServer.ASMX + "SpoolTrackingService.asmx/";
    /** The location and setting services are the central (apps) service's, as ServiceUtility builds them. */
    static final String LOCATION = CentralService.BASE + "SpoolLocationService.asmx/";
    static final String SETTING = CentralService.BASE + "SpoolTransSettingService.asmx/";

    static void addRoutes() {
        StandInServer.route("GET", TRACKING + "GetSpoolMoveCategories", StandInServer.list("splMoveCategories", "projId", "ProjId"));
        StandInServer.route("GET", TRACKING + "GetSpoolTransByCatId",
                StandInServer.list("splTransmittals", "projId", "ProjId", "catId", "CatId", "subconId", "SubconId"));
        StandInServer.route("GET", TRACKING + "addSpoolTrnsmittal", SpoolMovementRoutes::addTransmittal);
        StandInServer.route("GET", TRACKING + "GetSpoolTransItems",
                StandInServer.list("splTransItems", "projId", "ProjId", "transId", "TransId", "catId", "CatId"));
        StandInServer.route("GET", TRACKING + "SaveSpoolTransItem", SpoolMovementRoutes::addTransItem);
        StandInServer.route("GET", TRACKING + "DeleteSpoolTransItem", request -> {
            List<JsonObject> found = StandInServer.rows("splTransItems", "projId", request.get("ProjId"),
                    "transId", request.get("TransId"), "SpoolId", request.get("SpoolId"));
            found.forEach(StandInServer.table("splTransItems")::remove);
            return StandInServer.rowsChanged(found.size());
        });
        StandInServer.route("GET", TRACKING + "GetTransferReasons", StandInServer.list("splTransferReasons", "projId", "ProjId"));

        StructurePaintMoveRoutes.locationRoutes(LOCATION + "GetSpoolTransLatLong", LOCATION + "SaveSpoolTransLocation", "splTransmittals");

        // The transaction types every project chooses from, and the project's category settings.
        StandInServer.route("GET", SETTING + "GetTransTypes", StandInServer.list("splTransTypes"));
        StandInServer.route("GET", SETTING + "GetSettings", StandInServer.list("splTransSettings", "projectId", "ProjId"));
        StandInServer.route("GET", SETTING + "AddSetting", SpoolMovementRoutes::addSetting);
        StandInServer.route("GET", SETTING + "UpdateSetting", request -> {
            List<JsonObject> types = StandInServer.rows("splTransTypes", "itemId", request.get("transTypeId"));
            List<JsonObject> found = types.isEmpty() ? List.of() : setting(request);
            for (JsonObject row : found) {
                row.addProperty("transTypeId", types.get(0).get("itemId").getAsInt());
                row.addProperty("transTypeName", types.get(0).get("itemName").getAsString());
            }
            return StandInServer.rowsChanged(found.size());
        });
        StandInServer.route("GET", SETTING + "DeleteSetting", request -> {
            List<JsonObject> found = setting(request);
            found.forEach(StandInServer.table("splTransSettings")::remove);
            return StandInServer.rowsChanged(found.size());
        });
    }

    /** Stores a new transmittal of the category and subcontractor; refuses an unknown category or a number the project already uses. */
    private static StandInServer.Response addTransmittal(StandInServer.Request request) {
        String p = request.get("ProjId"), catId = request.get("CatId");
        if (StandInServer.rows("splMoveCategories", "projId", p, "id", catId).isEmpty()
                || !StandInServer.rows("splTransmittals", "projId", p, "serialNo", request.get("SerNo")).isEmpty()) {
            return StandInServer.json(Map.of("success", false, "rowId", 0));
        }
        JsonObject row = new JsonObject();
        row.addProperty("projId", Integer.parseInt(p));
        row.addProperty("transId", StandInServer.nextId("splTransmittals", "transId"));
        row.addProperty("serialNo", request.get("SerNo"));
        row.addProperty("seqNo", Integer.parseInt("0" + request.get("SerNo").replaceAll(".*?(\\d*)$", "$1")));
        row.addProperty("subconId", Integer.parseInt(request.get("SubconId")));
        row.addProperty("createDate", request.get("IssueDate"));
        row.addProperty("transferReason", request.get("TransferReason"));
        row.addProperty("transferReasonId", Integer.parseInt(request.get("ReasonId")));
        row.addProperty("catId", Integer.parseInt(catId));
        for (String name : new String[]{"ShipNo", "EtaDate", "ShippingDate", "ReceiveDate", "Area", "DeliveryLoc", "ContainerNo", "Remarks"}) {
            row.addProperty(name, request.get(name));
        }
        for (String name : new String[]{"StoreId", "ToSubcon", "FromTransId", "ReceiveTypeId"}) {
            row.addProperty(name, Integer.parseInt(request.get(name)));
        }
        row.addProperty("Latitude", -1000);
        row.addProperty("Longitude", -1000);
        StandInServer.table("splTransmittals").add(row);
        return StandInServer.json(Map.of("success", true, "rowId", row.get("transId").getAsInt()));
    }

    /** Puts a project spool on a transmittal; {"SpoolId":0} for an unknown spool or transmittal, or a spool already on it. */
    private static StandInServer.Response addTransItem(StandInServer.Request request) {
        String p = request.get("ProjId"), transId = request.get("TransId");
        List<JsonObject> spools = StandInServer.rows("spools", "projId", p,
                "IsoTitle1", request.get("IsoTitle"), "PieceNo", request.get("SpoolNo"));
        if (spools.isEmpty() || transmittal(request).isEmpty() || !StandInServer.rows("splTransItems", "projId", p,
                "transId", transId, "SpoolId", spools.get(0).get("SpoolId").getAsString()).isEmpty()) {
            return StandInServer.json(Map.of("SpoolId", 0));
        }
        JsonObject row = new JsonObject();
        row.addProperty("projId", Integer.parseInt(p));
        row.addProperty("transId", Integer.parseInt(transId));
        row.addProperty("catId", Integer.parseInt(request.get("TransCatId")));
        for (String key : new String[]{"SpoolId", "IsoTitle1", "SheetNo", "PieceNo", "HoldYN", "SwnYN"}) {
            row.add(key, spools.get(0).get(key));
        }
        row.addProperty("Rfid", "");
        StandInServer.table("splTransItems").add(row);
        return StandInServer.json(Map.of("SpoolId", row.get("SpoolId").getAsInt()));
    }

    /** Gives a category of the project a transaction type; refuses an unknown category or type, or a category already set. */
    private static StandInServer.Response addSetting(StandInServer.Request request) {
        String p = request.get("ProjId");
        List<JsonObject> categories = StandInServer.rows("splMoveCategories", "projId", p, "id", request.get("transCatId"));
        List<JsonObject> types = StandInServer.rows("splTransTypes", "itemId", request.get("transTypeId"));
        if (categories.isEmpty() || types.isEmpty() || !setting(request).isEmpty()) {
            return StandInServer.rowsChanged(0);
        }
        JsonObject row = new JsonObject();
        row.addProperty("projectId", Integer.parseInt(p));
        row.addProperty("transCatId", categories.get(0).get("id").getAsInt());
        row.addProperty("transTypeId", types.get(0).get("itemId").getAsInt());
        row.addProperty("transCatName", categories.get(0).get("name").getAsString());
        row.addProperty("transTypeName", types.get(0).get("itemName").getAsString());
        StandInServer.table("splTransSettings").add(row);
        return StandInServer.rowsChanged(1);
    }

    private static List<JsonObject> transmittal(StandInServer.Request request) {
        return StructurePaintMoveRoutes.transmittal(request, "splTransmittals");
    }

    private static List<JsonObject> setting(StandInServer.Request request) {
        return StandInServer.rows("splTransSettings", "projectId", request.get("ProjId"), "transCatId", request.get("transCatId"));
    }

}
