package standin;

import com.google.gson.JsonObject;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The stand-in's report viewer page (WebViewActivity) and approved reports' PDFs, made by OpenPDF on the fly (PdfViewerActivity2). */
class ViewerRoutes {

    static void addRoutes() {
        // WebReportUrl's sites for the seeded projects (project 2 has its own).
        for (String site : new String[] {"AmoghReportsWeb", "AmoghReportsWebApi59"}) {
            StandInServer.route("GET", StandInServer.PROJECT + "/" + site + "/home/ReportViewer", ViewerRoutes::reportPage);
        }
        StandInServer.route("GET", StandInServer.PROJECT + "/ApprovalPdf/{p}/{format}/{id}.pdf", ViewerRoutes::approvalPdf);
    }

    /** An HTML page naming the report and its argument; 404 for a report id there is none of. */
    static StandInServer.Response reportPage(StandInServer.Request request) {
        List<JsonObject> found = StandInServer.rows("webReports", "reportId", request.get("ReportId"));
        if (found.isEmpty()) {
            return new StandInServer.Response(404, "<html><body><h1>No such report</h1></body></html>");
        }
        String name = found.get(0).get("reportName").getAsString();
        return new StandInServer.Response(200, "<html><head><title>" + name + "</title></head><body><h1>" + name
                + "</h1><p>" + request.get("Arg1").replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>");
    }

    /** The transaction's approved report, once filed: a cover page, then a page for each approval step. */
    static StandInServer.Response approvalPdf(StandInServer.Request request) {
        String p = request.get("p"), format = request.get("format"), id = request.get("id");
        if (StandInServer.rows("approvalPdfs", "projId", p, "formatId", format, "transId", id).isEmpty()) {
            return new StandInServer.Response(404, "");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The server answers in text: uncompressed streams keep the PDF's bytes ASCII but for the
        // header's marker line, which becomes '?' of the same length (the offsets stay right).
        boolean compress = Document.compress;
        Document.compress = false;
        try {
            Document document = new Document();
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph("Approved report: format " + format + ", transaction " + id + ", project " + p));
            for (JsonObject step : StandInServer.rows("eApprovalSteps", "projId", p, "formatId", format, "transId", id)) {
                document.newPage();
                document.add(new Paragraph(step.get("apprByName").getAsString() + " <" + step.get("apprByEmail").getAsString()
                        + ">: " + step.get("apprDate").getAsString()));
            }
            document.close();
        } finally {
            Document.compress = compress;
        }
        return new StandInServer.Response(200, out.toString(StandardCharsets.ISO_8859_1).replaceAll("[^\\x00-\\x7F]", "?"));
    }
}
