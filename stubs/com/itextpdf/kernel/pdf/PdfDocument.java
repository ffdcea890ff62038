// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.kernel.pdf;

import com.itextpdf.forms.PdfPageFormCopier;
import com.itextpdf.kernel.events.IEventHandler;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.geom.PageSize;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;

/**
 * A PDF loaded with PDFBox from a reader; with a writer it is saved to the writer's file on
 * close(), after END_PAGE has been fired for every page.
 */
public class PdfDocument {
    private final PDDocument document;
    private final OutputStream out;
    private PageSize defaultPageSize = new PageSize(595f, 842f);
    private final Map<String, List<IEventHandler>> handlers = new LinkedHashMap<>();
    private PdfFont regular;
    private PdfFont bold;
    private boolean closed;

    public PdfDocument(PdfReader reader, PdfWriter writer) {
        this.out = writer == null ? null : writer.out;
        try {
            this.document = Loader.loadPDF(reader.file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public PdfDocument(PdfReader reader) {
        this(reader, null);
    }

    /** The PDFBox document (used by the stubs themselves). */
    public PDDocument getPdfBoxDocument() {
        return document;
    }

    /** The size new pages take; the same mutable object every time. */
    public PageSize getDefaultPageSize() {
        return defaultPageSize;
    }

    public void setDefaultPageSize(PageSize pageSize) {
        this.defaultPageSize = pageSize;
    }

    public int getNumberOfPages() {
        return document.getNumberOfPages();
    }

    /** The page at the 1-based number. */
    public PdfPage getPage(int pageNumber) {
        return new PdfPage(this, document.getPage(pageNumber - 1));
    }

    /** The 1-based number of the page, or -1 when it is not in this document. */
    public int getPageNumber(PdfPage page) {
        int index = document.getPages().indexOf(page.getPdfBoxPage());
        return index < 0 ? -1 : index + 1;
    }

    /** Appends a page of the default size and fires INSERT_PAGE for it. */
    public PdfPage addNewPage() {
        PDPage page = new PDPage(new PDRectangle(defaultPageSize.getWidth(), defaultPageSize.getHeight()));
        document.addPage(page);
        PdfPage result = new PdfPage(this, page);
        fire(PdfDocumentEvent.INSERT_PAGE, result);
        return result;
    }

    public void addEventHandler(String type, IEventHandler handler) {
        handlers.computeIfAbsent(type, t -> new ArrayList<>()).add(handler);
    }

    private void fire(String type, PdfPage page) {
        List<IEventHandler> list = handlers.get(type);
        if (list != null) {
            for (IEventHandler handler : new ArrayList<>(list)) {
                handler.handleEvent(new PdfDocumentEvent(type, this, page));
            }
        }
    }

    /** Standard Helvetica or Helvetica-Bold, one instance per document (used by the stubs). */
    public PdfFont getStandardFont(boolean isBold) {
        if (isBold) {
            if (bold == null) {
                bold = new PdfFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD));
            }
            return bold;
        }
        if (regular == null) {
            regular = new PdfFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA));
        }
        return regular;
    }

    /**
     * Copies pages pageFrom..pageTo (1-based) into toDocument before its page insertBefore (after
     * its last page when insertBefore is past the end). The pages keep their form fields and
     * filled appearances; fields whose names are already taken are renamed by PDFBox.
     */
    public void copyPagesTo(int pageFrom, int pageTo, PdfDocument toDocument, int insertBefore,
            PdfPageFormCopier copier) {
        // The copier argument is ignored here: PDFBox merges the form fields whatever is passed,
        // whereas iText adds copied fields to the target form only through a copier.
        try {
            PDDocument target = toDocument.document;
            int before = target.getNumberOfPages();
            new PDFMergerUtility().appendDocument(target, document);
            PDPageTree pages = target.getPages();
            List<PDPage> added = new ArrayList<>();
            for (int i = before; i < pages.getCount(); i++) {
                added.add(pages.get(i));
            }
            List<PDPage> kept = new ArrayList<>();
            Set<COSBase> dropped = new HashSet<>();
            for (int i = 0; i < added.size(); i++) {
                PDPage page = added.get(i);
                if (i + 1 >= pageFrom && i + 1 <= pageTo) {
                    kept.add(page);
                } else {
                    for (PDAnnotation annotation : page.getAnnotations()) {
                        dropped.add(annotation.getCOSObject());
                    }
                    pages.remove(page);
                }
            }
            if (!dropped.isEmpty()) {
                removeFieldsOf(target, dropped);
            }
            if (insertBefore >= 1 && insertBefore <= before) {
                PDPage anchor = pages.get(insertBefore - 1);
                for (PDPage page : kept) {
                    pages.remove(page);
                    pages.insertBefore(page, anchor);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Removes from the AcroForm the root fields whose widgets are all among the given ones. */
    private static void removeFieldsOf(PDDocument target, Set<COSBase> widgets) {
        PDAcroForm form = target.getDocumentCatalog().getAcroForm();
        if (form == null) {
            return;
        }
        List<PDField> roots = new ArrayList<>(form.getFields());
        roots.removeIf(field -> {
            List<COSDictionary> all = new ArrayList<>();
            collectWidgets(field.getCOSObject(), all);
            return !all.isEmpty() && all.stream().allMatch(widgets::contains);
        });
        form.setFields(roots);
    }

    private static void collectWidgets(COSDictionary node, List<COSDictionary> into) {
        if (COSName.WIDGET.equals(node.getCOSName(COSName.SUBTYPE))) {
            into.add(node);
        }
        COSArray kids = node.getCOSArray(COSName.KIDS);
        if (kids != null) {
            for (int i = 0; i < kids.size(); i++) {
                if (kids.getObject(i) instanceof COSDictionary) {
                    collectWidgets((COSDictionary) kids.getObject(i), into);
                }
            }
        }
    }

    /**
     * Fires END_PAGE for every page, saves to the writer's file (when there is a writer) and
     * closes. Closing again does nothing.
     */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            if (out != null) {
                for (int i = 1; i <= getNumberOfPages(); i++) {
                    fire(PdfDocumentEvent.END_PAGE, getPage(i));
                }
                document.save(out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            try {
                document.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
