/*
 * Writes a set of orders to a PDF report with iText and returns a content Uri for the file.
 * generatePdf binds a Document to a file in the app's external files directory, then adds
 * metadata, a title page and the content in that order before closing it. The content is one
 * five-column table: a header row, then per order an ID row and an account/value row, then one row
 * per ordered product with its line value and variant quantities. Variant names come from
 * ProductFields, per-variant amounts from each product.
 */
package com.selterio.akash.reachoutnew.utilities;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.SparseArray;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.List;
import com.itextpdf.text.ListItem;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Section;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.selterio.akash.reachoutnew.models.Order;
import com.selterio.akash.reachoutnew.models.OrderDetail;
import com.selterio.akash.reachoutnew.models.Product;
import com.selterio.akash.reachoutnew.models.ProductFields;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class OrderPdfGenerator {


    /**
     * Large bold font used for both the report title and the section heading.
     */
    private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 28,
            Font.BOLD);
    private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.NORMAL, BaseColor.RED);
    private static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 16,
            Font.BOLD);
    private static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 12,
            Font.BOLD);

    /**
     * Returns null if the file cannot be opened or iText rejects the content. The file name is
     * fixed, so each call overwrites the previous report.
     */
    public static Uri generatePdf(SparseArray<Order> orderArray, ProductFields productFields, Context context) {

        try {
            // Create PDF File
            File reportFile = new File(context.getExternalFilesDir(""), "SelteRioOrderReport.pdf");
            Document document = new Document();
            // The writer must be bound before open(); the FileOutputStream truncates any earlier
            // file of this name.
            PdfWriter.getInstance(document, new FileOutputStream(reportFile));

            // Write to It
            document.open();
            addMetaData(document);
            addTitlePage(document);
            addContent(document, orderArray, productFields.getVariantsMap());
            document.close();


            // FileProvider.getUriForFile below throws IllegalArgumentException if the authority
            // does not match a provider declared in the manifest for this directory; that
            // exception is not caught here.
            Log.v(AppConstants.TAG, "Writing Complete");

            // A file:// Uri can't leave the app (Android 7+): share it through the FileProvider
            return FileProvider.getUriForFile(context, "com.selterio.akash.selterio.fileprovider", reportFile);
        } catch (DocumentException | FileNotFoundException e) {
            e.printStackTrace();
            Log.v(AppConstants.TAG, "Failed");
            return null;
        }
    }

    private static void addMetaData(Document document) {
        document.addTitle("OrderReport");
        document.addSubject("Generated from SelteRio Android App on " + new Date());
        document.addKeywords("Order, PDF, SelteRio");
        document.addAuthor("SelteRio App Android");
        document.addCreator("SelteRio App Android");
    }

    /**
     * One paragraph holding a blank line, the large heading, another blank line and the generation
     * timestamp.
     */
    private static void addTitlePage(Document document)
            throws DocumentException {
        Paragraph preface = new Paragraph();
        // We add one empty line
        addEmptyLine(preface, 1);
        // Lets write a big header
        preface.add(new Paragraph("Order Report", catFont));

        addEmptyLine(preface, 1);
        preface.add(new Paragraph(
                "Report generated on: " + new Date(), smallBold));

        document.add(preface);
    }

    private static void addContent(Document document, SparseArray<Order> orderArray, Map<Integer, String> variantMap)
            throws DocumentException {
        Paragraph subPara = new Paragraph("Order Details", catFont);
        // add a couple of blank lines
        addEmptyLine(subPara, 2);

        document.add(subPara);
        // add a table
        createTable(document, orderArray, variantMap);
    }

    /**
     * Every row's colspans add up to 5: the order ID row spans 5, the account row 1+2+2, each
     * product row 1+2+1+1.
     */
    private static void createTable(Document document, SparseArray<Order> orderArray, Map<Integer, String> variantMap)
            throws DocumentException {
        PdfPTable table = new PdfPTable(5);
        createTableHeader(table, 5);


        // Indexing a SparseArray visits its keys in ascending order.
        for (int i = 0; i < orderArray.size(); i++) {
            // One spacer row goes below the header only when there is at least one order; an empty
            // array gives a table with just the header.
            if (i == 0) {
                addEmptyRow(table, 5, 1);
            }

            Order order = orderArray.get(orderArray.keyAt(i));

            PdfPCell headerOrderCode = new PdfPCell(new Phrase("Order ID: " + order.getOrder_id()));

            headerOrderCode.setColspan(5);
            table.addCell(headerOrderCode);

            // Fills the ID column so account sits under columns 2 and 3 and value under columns 4
            // and 5.
            PdfPCell blankCell = new PdfPCell();
            table.addCell(blankCell);


            PdfPCell headerAccount = new PdfPCell(new Phrase(order.getAccount()));
            headerAccount.setColspan(2);
            table.addCell(headerAccount);

            // Order total as held by the order, not recomputed from the detail rows below.
            PdfPCell headerValue = new PdfPCell(new Phrase("₹ " + order.getValue().toString()));
            headerValue.setColspan(2);
            headerValue.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(headerValue);

            // Numbers this order's detail rows from 1, restarting for each order.
            Integer counter = 0;

            for (OrderDetail detail : order.getDetails()) {
                counter++;
                table.addCell(counter.toString());

                Product product = detail.getProduct();

                PdfPCell productCell = new PdfPCell(new Phrase(product.getName() + "(" + product.getCode() + ")"));

                productCell.setColspan(2);
                productCell.setHorizontalAlignment(Element.ALIGN_CENTER);

                table.addCell(productCell);

                StringBuilder details = new StringBuilder();
                Double detailValue = 0.0;
                for (Map.Entry<Integer, Integer> entry : detail.getVariant_qty().entrySet()) {
                    // An id missing from variantMap is appended as the text null.
                    details.append(variantMap.get(entry.getKey()))
                            .append(": ")
                            .append(entry.getValue())
                            .append("\n");
                    // Sums the product's per-variant amount times the quantity; amounts 10 and 25
                    // ordered 3 and 2 times give 30 + 50 = 80.0.
                    detailValue += detail.getProduct().getVariants().get(entry.getKey()) * entry.getValue();
                }

                // Line value goes in column 4 and the variant list in column 5.
                PdfPCell detailValueCell = new PdfPCell(new Phrase("₹ " + detailValue.toString()));
                detailValueCell.setHorizontalAlignment(Element.ALIGN_CENTER);

                table.addCell(detailValueCell);

                PdfPCell detailContentCell = new PdfPCell(new Phrase(details.toString()));
                detailContentCell.setHorizontalAlignment(Element.ALIGN_CENTER);

                table.addCell(detailContentCell);

            }


        }

        document.add(table);
    }

    private static void createList(Section subCatPart) {
        List list = new List(true, false, 10);
        list.add(new ListItem("First point"));
        list.add(new ListItem("Second point"));
        list.add(new ListItem("Third point"));
        subCatPart.add(list);
    }


    /**
     * Appends number paragraphs holding a single space, giving that many blank lines; zero adds
     * none.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * numCol must not exceed the five labels, or headers.get throws IndexOutOfBoundsException.
     */
    private static void createTableHeader(PdfPTable table, int numCol) {

        ArrayList<String> headers = new ArrayList<>();
        headers.add("ID");
        headers.add("Account");
        headers.add("Product");
        headers.add("Order Value");
        headers.add("Order Contents");

        for (int i = 0; i < numCol; i++) {
            PdfPCell c1 = new PdfPCell(new Phrase(headers.get(i)));
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);
        }
        // Marks the first row as the header so iText repeats it atop each page the table spans.
        table.setHeaderRows(1);

    }

    /**
     * Each spacer row is one cell spanning all numCol columns.
     */
    private static void addEmptyRow(PdfPTable table, int numCol, int rowCount) {
        for (int i = 0; i < rowCount; i++) {
            PdfPCell c1 = new PdfPCell(new Phrase(" "));
            c1.setColspan(numCol);
            table.addCell(c1);
        }
    }
}
