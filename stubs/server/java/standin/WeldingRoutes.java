package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

/** The stand-in's welding routes: weld reports and their joints, weld inspectors, WPS, welders, weld processes, weld saves and the MTC and welder PDFs. */
class WeldingRoutes {
    static final String SUBCON_WISE = StandInServer.ASMX + "SubconWiseService.asmx/";
    static final String WELD_UPDATE = StandInServer.ASMX + "WeldUpdateService.asmx/";

    /** A report joint's keys (WeldReportNoJoint), each followed by the weld's key it is read from. */
    private static final String[] REPORT_JOINT_KEYS = {"joint_id", "jointId", "iso_title", "title", "sheet", "sheet",
            "spool", "spoolNo", "joint_no", "jointNo", "crw_code", "crwCode", "weld_rep_no", "weldRepNo",
            "weld_date", "weldDate", "weld_insp", "weldInsp"};

    /** The signature keys of a report and its approval date, blank until it is approved. */
    private static final String[] SIGN_KEYS = {"prep_by_name", "prep_by_apprv_date", "prep_by_sign", "rev_by_name",
            "rev_by_apprv_date", "rev_by_sign", "apprv_by_name", "apprv_by_apprv_date", "apprv_by_sign", "apprv_complt_date"};

    static void addRoutes() {
        StandInServer.route("GET", StandInServer.API + "WeldReportNo/{p}/{sc}",
                StandInServer.list("weldReports", "proj_id", "p", "sc_id", "sc"));
        // A new report as posted, with the next seq_no of its project and subcontractor, and the subcontractor's name.
        StandInServer.route("POST", StandInServer.API + "WeldReportNo/{p}", FitupRoutes.addReport("weldReports", SIGN_KEYS));
        // The welds welded under the report.
        StandInServer.route("GET", StandInServer.API + "WeldReportNo/{p}/{rep}/Joints", FitupRoutes.reportJoints("weldRepNo", REPORT_JOINT_KEYS));

        StandInServer.route("GET", SUBCON_WISE + "GetWeldInspectors",
                StandInServer.list("weldInspectors", "projId", "ProjId", "subconId", "SubconId"));
        // The subcontractor's shop or field welds of an isometric not yet welded.
        StandInServer.route("GET", SUBCON_WISE + "GetShopWeldsWeldingNotDone", ProjectService.weldsNotDone("S", "weldRepNo"));
        StandInServer.route("GET", SUBCON_WISE + "GetFieldWeldsWeldingNotDone", ProjectService.weldsNotDone("F", "weldRepNo"));
        // The subcontractor's WPS whose thickness range holds the joint's thickness.
        StandInServer.route("GET", SUBCON_WISE + "GetWpsNumbers", request -> {
            double thk = Double.parseDouble(request.get("JointThk"));
            return StandInServer.json(StandInServer.rows("wpsNumbers", "projId", request.get("ProjId"), "subconId", request.get("SubconId"))
                    .stream().filter(w -> w.get("thkMin").getAsDouble() <= thk && thk <= w.get("thkMax").getAsDouble()).collect(Collectors.toList()));
        });
        // The subcontractor's welders qualified on the WPS for the joint's size (from minSize) and thickness (up to maxThk).
        StandInServer.route("GET", SUBCON_WISE + "GetWeldersByWps", request -> {
            double size = Double.parseDouble(request.get("JointSize")), thk = Double.parseDouble(request.get("JointThk"));
            JsonArray welders = new JsonArray();
            for (JsonObject q : StandInServer.rows("welderQualifications", "projId", request.get("ProjId"), "wpsId", request.get("WpsId"))) {
                if (q.get("minSize").getAsDouble() <= size && thk <= q.get("maxThk").getAsDouble()) {
                    StandInServer.rows("welders", "projId", request.get("ProjId"), "subconId", request.get("SubconId"),
                            "welderId", q.get("welderId").getAsString()).forEach(welders::add);
                }
            }
            return StandInServer.json(welders);
        });

        StandInServer.route("GET", WELD_UPDATE + "GetWeldProcesses", StandInServer.list("weldProcesses", "projId", "ProjId"));
        // Records a weld's welding (report, date, inspector, WPS); answers the rows changed.
        StandInServer.route("GET", WELD_UPDATE + "SaveWeldingReport", request -> {
            List<JsonObject> found = StandInServer.rows("welds", "projId", request.get("ProjId"),
                    "subconId", request.get("SubconId"), "jointId", request.get("JointId"));
            for (JsonObject weld : found) {
                weld.addProperty("weldRepNo", request.get("RepNo"));
                weld.addProperty("weldDate", request.get("WeldDate"));
                weld.addProperty("weldInsp", request.get("InspCode"));
                weld.addProperty("wpsNo", request.get("WpsNo"));
            }
            return StandInServer.json(Map.of("numberOfRows", found.size()));
        });
        // A welder of a joint's pass, as a new row.
        StandInServer.route("GET", WELD_UPDATE + "SaveJointWelder", request -> {
            JsonObject row = new JsonObject();
            row.addProperty("projId", Integer.parseInt(request.get("ProjId")));
            row.addProperty("jointId", Integer.parseInt(request.get("JointId")));
            row.addProperty("repairCode", request.get("RepairCode"));
            row.addProperty("repNo", request.get("RepNo"));
            row.addProperty("inspCode", request.get("InspCode"));
            row.addProperty("welderId", Integer.parseInt(request.get("WelderId")));
            row.addProperty("passId", Integer.parseInt(request.get("PassId")));
            row.addProperty("weldProcess", request.get("WeldProcess"));
            StandInServer.table("jointWelders").add(row);
            return StandInServer.json(Map.of("numberOfRows", 1));
        });
        // Sets the weld's welders column from its welder rows (their codes, in order); answers the rows changed.
        StandInServer.route("GET", WELD_UPDATE + "UpdateWelders", request -> {
            TreeSet<String> codes = new TreeSet<>();
            for (JsonObject row : StandInServer.rows("jointWelders", "projId", request.get("ProjId"), "jointId", request.get("JointId"))) {
                StandInServer.rows("welders", "projId", request.get("ProjId"), "welderId", row.get("welderId").getAsString())
                        .forEach(welder -> codes.add(welder.get("welderCode").getAsString()));
            }
            List<JsonObject> found = StandInServer.rows("welds", "projId", request.get("ProjId"), "jointId", request.get("JointId"));
            found.forEach(weld -> weld.addProperty("welders", String.join(",", codes)));
            return StandInServer.json(Map.of("numberOfRows", found.size()));
        });

        // The PDF URLs of a welder's qualification and of the MTC of a joint's heat number (1 or 2), 404 when there is none.
        StandInServer.route("GET", StandInServer.API + "PDF/WelderPDF/{p}/{welder}", request ->
                StandInServer.rows("welders", "projId", request.get("p"), "welderId", request.get("welder")).isEmpty()
                        ? new StandInServer.Response(404, "")
                        : StandInServer.json(ProjectService.url(StandInServer.PROJECT + "/WelderPdf/" + request.get("p") + "/" + request.get("welder") + ".pdf")));
        StandInServer.route("GET", StandInServer.API + "PDF/JointHeatNoMtcPDF/{p}/{joint}/{case}/{heat}", request -> {
            for (JsonObject weld : StandInServer.rows("welds", "projId", request.get("p"), "jointId", request.get("joint"))) {
                String matId = weld.get("matId" + request.get("case")).getAsString();
                if (!StandInServer.rows("heatNumbers", "projId", request.get("p"), "matId", matId, "heatNo", request.get("heat")).isEmpty()) {
                    return StandInServer.json(ProjectService.url(StandInServer.PROJECT + "/MtcPdf/" + request.get("p") + "/" + matId + "/" + request.get("heat") + ".pdf"));
                }
            }
            return new StandInServer.Response(404, "");
        });
        StandInServer.route("GET", StandInServer.PROJECT + "/WelderPdf/{p}/{welder}.pdf", request -> {
            List<JsonObject> found = StandInServer.rows("welders", "projId", request.get("p"), "welderId", request.get("welder"));
            return found.isEmpty() ? new StandInServer.Response(404, "") : pdf("Welder qualification: "
                    + found.get(0).get("welderCode").getAsString() + " " + found.get(0).get("welderName").getAsString());
        });
        StandInServer.route("GET", StandInServer.PROJECT + "/MtcPdf/{p}/{mat}/{heat}.pdf", request ->
                StandInServer.rows("heatNumbers", "projId", request.get("p"), "matId", request.get("mat"), "heatNo", request.get("heat")).isEmpty()
                        ? new StandInServer.Response(404, "")
                        : pdf("Mill test certificate: material " + request.get("mat") + ", heat no " + request.get("heat")));
    }

    /** A one-page PDF with the line, uncompressed and ASCII as ViewerRoutes serves its PDFs. */
    private static StandInServer.Response pdf(String line) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean compress = Document.compress;
        Document.compress = false;
        try {
            Document document = new Document();
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph(line));
            document.close();
        } finally {
            Document.compress = compress;
        }
        return new StandInServer.Response(200, out.toString(StandardCharsets.ISO_8859_1).replaceAll("[^\\x00-\\x7F]", "?"));
    }
}
