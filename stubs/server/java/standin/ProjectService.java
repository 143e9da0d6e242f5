package standin;

import com.google.gson.JsonObject;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The stand-in's routes shared by every module of a project: subcontractors, stores, material codes, MTCs, POs, e-approval, approval PDFs and structure members. */
class ProjectService {

    static void addRoutes() {
        StandInServer.route("GET", StandInServer.API + "SubCon/{p}/", StandInServer.list("subcons", "projId", "p"));
        StandInServer.route("GET", StandInServer.API + "Store/{p}/", StandInServer.list("stores", "projId", "p"));
        // Material codes, mill test certificates and purchase orders of the project (material screens).
        StandInServer.route("GET", StandInServer.API + "MaterialCode/{p}", StandInServer.list("materialCodes", "projId", "p"));
        StandInServer.route("GET", StandInServer.API + "MTC/{p}", StandInServer.list("mtcs", "project_id", "p"));
        StandInServer.route("GET", StandInServer.API + "PO/{p}", StandInServer.list("pos", "projId", "p"));
        // Material management POs, with the discipline, vendor and delivery point an MRV takes from them.
        StandInServer.route("GET", StandInServer.API + "MMPO/{p}", StandInServer.list("mmPos", "project_id", "p"));
        // The POs a material was received under (its MRIR items' MRIRs); every PO of the project for material 0.
        StandInServer.route("GET", StandInServer.API + "MMPO/{p}/{mat}", request -> {
            List<JsonObject> pos = StandInServer.rows("mmPos", "project_id", request.get("p"));
            if (!request.get("mat").equals("0")) {
                List<String> received = new ArrayList<>();
                for (JsonObject item : StandInServer.rows("mmMrirItems", "mat_id", request.get("mat"))) {
                    StandInServer.rows("mmMrirs", "mir_id", item.get("mir_id").getAsString())
                            .forEach(mrir -> received.add(mrir.get("po_id").getAsString()));
                }
                pos.removeIf(po -> !received.contains(po.get("po_id").getAsString()));
            }
            return StandInServer.json(pos);
        });
        // The approved report's PDF URL of a transaction, as a JSON string ("" when there is none).
        StandInServer.route("GET", StandInServer.API + "EApproval/{p}/{format}/{id}/PDF", request -> {
            List<JsonObject> found = StandInServer.rows("approvalPdfs",
                    "projId", request.get("p"), "formatId", request.get("format"), "transId", request.get("id"));
            return StandInServer.json(found.isEmpty() ? "" : url(found.get(0).get("pdfUrl").getAsString()));
        });
        // A transaction's approval steps (EApprovalActivity); a POST runs the next step due.
        StandInServer.route("GET", StandInServer.API + "EApproval/{p}/{format}/{id}",
                StandInServer.list("eApprovalSteps", "projId", "p", "formatId", "format", "transId", "id"));
        StandInServer.route("POST", StandInServer.API + "EApproval/{p}/{format}/{id}", ProjectService::runApprovalStep);
        // An isometric's id by its title, {"IsoId":0} when there is none (joint entry screens).
        StandInServer.route("GET", StandInServer.ASMX + "IsometricService.asmx/GetIsoId", request -> {
            List<JsonObject> found = StandInServer.rows("isometrics", "projId", request.get("ProjId"), "isoTitle", request.get("IsoTitle"));
            return StandInServer.json(Map.of("IsoId", found.isEmpty() ? 0 : found.get(0).get("isoId").getAsInt()));
        });
        // A spool's id and flags by isometric and spool number, {"SpoolId":0,...} when there is none (spool entry screens).
        StandInServer.route("GET", StandInServer.ASMX + "IsometricService.asmx/GetSpoolInfoByIsoSpool", request -> {
            List<JsonObject> found = StandInServer.rows("spools", "projId", request.get("ProjId"),
                    "IsoTitle1", request.get("IsoTitle"), "PieceNo", request.get("SpoolNo"));
            return StandInServer.json(found.isEmpty() ? Map.of("SpoolId", 0, "HoldYN", "N", "SwnYN", "N") : found.get(0));
        });
        // A spool's id by isometric and spool number, {"SpoolId":0} when there is none (spool paint screens).
        StandInServer.route("GET", StandInServer.ASMX + "IsometricService.asmx/GetSpoolId", request -> {
            List<JsonObject> found = StandInServer.rows("spools", "projId", request.get("ProjId"),
                    "IsoTitle1", request.get("IsoTitle"), "PieceNo", request.get("SpoolNo"));
            return StandInServer.json(Map.of("SpoolId", found.isEmpty() ? 0 : found.get(0).get("SpoolId").getAsInt()));
        });
        // The welds of an isometric (RFI joints).
        StandInServer.route("GET", StandInServer.ASMX + "WeldsService.asmx/GetWeldsByIsoId",
                StandInServer.list("welds", "projId", "ProjId", "isoId", "IsoId"));
        // The subcontractor's shop or field welds of an isometric not yet fitted up (fit-up and welding entry).
        StandInServer.route("GET", StandInServer.ASMX + "SubconWiseService.asmx/GetShopWeldsFitupNotDone", weldsNotDone("S", "fitupRepNo"));
        StandInServer.route("GET", StandInServer.ASMX + "SubconWiseService.asmx/GetFieldWeldsFitupNotDone", weldsNotDone("F", "fitupRepNo"));
        // The subcontractor's fit-up inspectors, and its heat numbers of a material.
        StandInServer.route("GET", StandInServer.ASMX + "SubconWiseService.asmx/GetFitupInspectors",
                StandInServer.list("fitupInspectors", "projId", "ProjId", "subconId", "SubconId"));
        StandInServer.route("GET", StandInServer.ASMX + "SubconWiseService.asmx/GetMaterialHeatNos",
                StandInServer.list("heatNumbers", "projId", "ProjId", "subconId", "SubconId", "matId", "MatId"));
        // Records a weld's fit-up (report, date, inspector, heat numbers); answers the rows changed.
        StandInServer.route("GET", StandInServer.ASMX + "WeldUpdateService.asmx/SaveFitupReport", request -> {
            List<JsonObject> found = StandInServer.rows("welds", "projId", request.get("ProjId"),
                    "subconId", request.get("SubconId"), "jointId", request.get("JointId"));
            for (JsonObject weld : found) {
                weld.addProperty("fitupRepNo", request.get("RepNo"));
                weld.addProperty("fitupDate", request.get("FitupDate"));
                weld.addProperty("fitupInsp", request.get("InspCode"));
                weld.addProperty("heatNo1", request.get("HN1"));
                weld.addProperty("heatNo2", request.get("HN2"));
            }
            return StandInServer.json(Map.of("numberOfRows", found.size()));
        });
        // A structure member by its number (status update, paint and movement screens).
        StandInServer.route("GET", StandInServer.ASMX + "StructureService.asmx/GetMemberDetailByTag", request -> member(
                StandInServer.rows("strMembers", "projId", request.get("ProjId"), "memberNo", request.get("MemberNo"))));
    }

    /**
     * Dates the transaction's next step due, or answers 409 when none is. The first run sets the steps
     * up from the project's approvers; the last one files the approved report's PDF.
     */
    static StandInServer.Response runApprovalStep(StandInServer.Request request) {
        String p = request.get("p"), format = request.get("format"), id = request.get("id");
        if (StandInServer.rows("eApprovalSteps", "projId", p, "formatId", format, "transId", id).isEmpty()) {
            for (JsonObject approver : StandInServer.rows("approvers", "projId", p)) {
                JsonObject step = approver.deepCopy();
                step.addProperty("formatId", Integer.parseInt(format));
                step.addProperty("transId", Integer.parseInt(id));
                step.addProperty("id", StandInServer.nextId("eApprovalSteps", "id"));
                step.addProperty("apprDate", "");
                StandInServer.table("eApprovalSteps").add(step);
            }
        }
        List<JsonObject> due = StandInServer.rows("eApprovalSteps", "projId", p, "formatId", format, "transId", id, "apprDate", "");
        if (due.isEmpty()) {
            return new StandInServer.Response(409, "{\"Message\":\"No step is due\"}");
        }
        due.get(0).addProperty("apprDate", new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH).format(new Date()));
        if (due.size() == 1 && StandInServer.rows("approvalPdfs", "projId", p, "formatId", format, "transId", id).isEmpty()) {
            JsonObject pdf = new JsonObject();
            pdf.addProperty("projId", Integer.parseInt(p));
            pdf.addProperty("formatId", Integer.parseInt(format));
            pdf.addProperty("transId", Integer.parseInt(id));
            pdf.addProperty("pdfUrl", StandInServer.PROJECT + "/ApprovalPdf/" + p + "/" + format + "/" + id + ".pdf");
            StandInServer.table("approvalPdfs").add(pdf);
        }
        return new StandInServer.Response(200, due.get(0).toString());
    }

    /** A path on the stand-in as a full URL (seeded URLs are kept as paths: the port is a build setting). */
    static String url(String path) {
        URI central = StandInServer.centralUrl();
        return path.startsWith("/") ? central.getScheme() + "://" + central.getRawAuthority() + path : path;
    }

    /** GET: the subcontractor's welds of the isometric at the location (S shop, F field) whose doneKey is still blank. */
    static StandInServer.Handler weldsNotDone(String shopField, String doneKey) {
        return request -> StandInServer.json(StandInServer.rows("welds", "projId", request.get("ProjId"),
                "subconId", request.get("SubconId"), "isoId", request.get("IsoId"), "shopField", shopField, doneKey, ""));
    }

    /** The first structure member found, or {"mbrId":0}, which the app reads as none. */
    static StandInServer.Response member(List<JsonObject> found) {
        return StandInServer.json(found.isEmpty() ? Map.of("mbrId", 0) : found.get(0));
    }
}
