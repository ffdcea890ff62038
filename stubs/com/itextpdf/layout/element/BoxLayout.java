// Small replacement of the iText API, working through Apache PDFBox (part of this project's stubs/, not iText).
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.kernel.colors.ColorConstants;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.canvas.draw.ILineDrawer;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.borders.SolidBorder;
import com.itextpdf.layout.properties.HorizontalAlignment;
import com.itextpdf.layout.properties.TextAlignment;
import com.itextpdf.layout.properties.VerticalAlignment;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;

/**
 * The layout engine behind {@link Document} (part of the stubs; no iText counterpart). Elements
 * are measured into boxes made of units (text lines, table rows, images, rules, nested boxes);
 * a box that does not fit the rest of the page is split between units and continues on the next
 * page. Drawing goes through a PDFBox content stream appended to the page.
 */
public final class BoxLayout {
    private static final float DEFAULT_FONT_SIZE = 12f;
    private static final float PARAGRAPH_MARGIN = 4f;
    private static final float CELL_PADDING = 2f;
    private static final Border CELL_BORDER = new SolidBorder(ColorConstants.BLACK, 0.5f, 1f);

    private final Document document;
    private final PdfDocument pdf;
    private final Map<ImageData, PDImageXObject> xObjects = new IdentityHashMap<>();
    private int pageIndex = -1;
    private float y;
    private boolean pageEmpty;

    public BoxLayout(Document document) {
        this.document = document;
        this.pdf = document.getPdfDocument();
    }

    /** Lays the element out in the flow, or at its fixed position. */
    public void add(AbstractElement<?> element) {
        try {
            if (element instanceof AreaBreak) {
                start();
                nextPage();
            } else if (element.fixed) {
                drawFixed(element);
            } else {
                start();
                float avail = page(pageIndex).getMediaBox().getWidth() - document.getLeftMargin()
                        - document.getRightMargin();
                place(measure(element, new Style(), avail));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- pages and flow ----

    private PDPage page(int index) {
        return pdf.getPdfBoxDocument().getPage(index);
    }

    private PDPageContentStream open(PDPage page) throws IOException {
        return new PDPageContentStream(pdf.getPdfBoxDocument(), page, PDPageContentStream.AppendMode.APPEND, true, true);
    }

    private void start() {
        if (pageIndex < 0) {
            if (pdf.getNumberOfPages() == 0) {
                pdf.addNewPage();
            }
            pageIndex = 0;
            y = page(0).getMediaBox().getUpperRightY() - document.getTopMargin();
            pageEmpty = true;
        }
    }

    /** The next page: an existing one, else a new one (INSERT_PAGE handlers run first). */
    private void nextPage() {
        pageIndex++;
        if (pageIndex >= pdf.getNumberOfPages()) {
            pdf.addNewPage();
        }
        y = page(pageIndex).getMediaBox().getUpperRightY() - document.getTopMargin();
        pageEmpty = true;
    }

    private void place(Flow f) throws IOException {
        int i = 0;
        int n = f.units.size();
        boolean first = true;
        while (true) {
            PDPage page = page(pageIndex);
            PDRectangle box = page.getMediaBox();
            float avail = y - box.getLowerLeftY() - document.getBottomMargin();
            float used = (first ? f.mt : 0) + f.pt + f.pb;
            int j = i;
            while (j < n && used + f.units.get(j).h <= avail + 0.01f) {
                used += f.units.get(j).h;
                j++;
            }
            if (j < n && j == i) {
                if (!pageEmpty) {
                    nextPage();
                    continue;
                }
                j = i + 1;
            }
            boolean last = j == n;
            try (PDPageContentStream cs = open(page)) {
                y -= drawFlow(cs, f, i, j, first, last, box.getLowerLeftX() + document.getLeftMargin(), y);
            }
            pageEmpty = false;
            if (last) {
                return;
            }
            i = j;
            first = false;
            nextPage();
        }
    }

    private void drawFixed(AbstractElement<?> e) throws IOException {
        int index = e.fixedPage > 0 ? e.fixedPage - 1 : Math.max(pageIndex, 0);
        if (index >= pdf.getNumberOfPages()) {
            if (e.fixedPage > 0) {
                throw new IllegalArgumentException("No page " + e.fixedPage);
            }
            start();
        }
        PDPage page = page(index);
        PDRectangle box = page.getMediaBox();
        float x = box.getLowerLeftX() + e.fixedLeft;
        float bottom = box.getLowerLeftY() + e.fixedBottom;
        try (PDPageContentStream cs = open(page)) {
            if (e instanceof Image) {
                float[] size = imageSize((Image) e, 0);
                cs.drawImage(xObject(((Image) e).data), x, bottom, size[0], size[1]);
            } else {
                float width = e.fixedWidth != null ? e.fixedWidth : box.getUpperRightX() - x;
                Flow f = measure(e, new Style(), width);
                f.mt = 0;
                f.mb = 0;
                drawFlow(cs, f, 0, f.units.size(), true, true, x, bottom + f.boxHeight(0, f.units.size(), true));
            }
        }
    }

    // ---- measuring ----

    /** Inherited text properties. */
    private static final class Style {
        PdfFont font;
        float size = DEFAULT_FONT_SIZE;
        boolean bold;
        boolean underline;
        DeviceRgb color;
        DeviceRgb stroke;
        TextAlignment align;
        Float leading;

        Style with(AbstractElement<?> e) {
            Style s = new Style();
            s.font = e.font != null ? e.font : font;
            s.size = e.fontSize != null ? e.fontSize : size;
            s.bold = e.bold != null ? e.bold : bold;
            s.underline = e.underline != null ? e.underline : underline;
            s.color = e.fontColor != null ? e.fontColor : color;
            s.stroke = e.strokeColor != null ? e.strokeColor : stroke;
            s.align = e.textAlignment != null ? e.textAlignment : align;
            s.leading = e.leading != null ? e.leading : leading;
            return s;
        }
    }

    /** A box: margins, padding (border width included), background, border and units. */
    private static final class Flow {
        float mt;
        float mb;
        float ml;
        float mr;
        float pt;
        float pb;
        float pl;
        float pr;
        float width;
        float minH;
        SolidBorder border;
        DeviceRgb background;
        VerticalAlignment valign;
        final List<Unit> units = new ArrayList<>();

        float boxHeight(int from, int to, boolean whole) {
            float h = pt + pb;
            for (int i = from; i < to; i++) {
                h += units.get(i).h;
            }
            return whole ? Math.max(h, minH) : h;
        }

        float outerHeight() {
            return mt + boxHeight(0, units.size(), true) + mb;
        }
    }

    /** Something drawn at a horizontal offset dx, h points tall. */
    private abstract static class Unit {
        float h;
        float dx;
    }

    private static final class Line extends Unit {
        final List<Piece> pieces = new ArrayList<>();
        float baseline;
        float extra;
    }

    /** A word, a run of spaces, or (gap != null) an inline separator. */
    private static final class Piece {
        String text;
        PdfFont font;
        float size;
        DeviceRgb color;
        boolean underline;
        boolean space;
        float w;
        LineSeparator gap;
        DeviceRgb stroke;
    }

    private static final class Block extends Unit {
        Flow flow;
    }

    private static final class Picture extends Unit {
        ImageData data;
        float w;
    }

    private static final class Rule extends Unit {
        ILineDrawer line;
        float len;
        float opacity;
        DeviceRgb color;
    }

    private static final class Row extends Unit {
        final List<Flow> cells = new ArrayList<>();
        final List<Float> xs = new ArrayList<>();
    }

    private static float or(Float value, float otherwise) {
        return value != null ? value : otherwise;
    }

    private static void box(Flow f, AbstractElement<?> e, float vMargin, float padding, Border defaultBorder) {
        f.mt = or(e.marginTop, vMargin);
        f.mb = or(e.marginBottom, vMargin);
        f.ml = or(e.marginLeft, 0);
        f.mr = or(e.marginRight, 0);
        Border b = e.borderSet ? e.border : defaultBorder;
        f.border = b instanceof SolidBorder && ((SolidBorder) b).getWidth() > 0 ? (SolidBorder) b : null;
        float bw = f.border == null ? 0 : f.border.getWidth();
        f.pt = bw + or(e.paddingTop, padding);
        f.pb = bw + or(e.paddingBottom, padding);
        f.pl = bw + padding;
        f.pr = bw + padding;
        f.background = e.backgroundColor;
    }

    private Flow measure(AbstractElement<?> e, Style parent, float avail) throws IOException {
        Style s = parent.with(e);
        Flow f = new Flow();
        if (e instanceof Image) {
            box(f, e, 0, 0, null);
            float[] size = imageSize((Image) e, avail - f.ml - f.mr);
            Picture p = new Picture();
            p.data = ((Image) e).data;
            p.w = size[0];
            p.h = size[1];
            f.width = p.w;
            f.units.add(p);
        } else if (e instanceof LineSeparator) {
            box(f, e, 0, 0, null);
            Rule r = new Rule();
            r.line = ((LineSeparator) e).line;
            r.len = Math.min(or(e.width, Float.MAX_VALUE), avail - f.ml - f.mr);
            r.h = r.line.getLineWidth();
            r.opacity = or(e.opacity, 1f);
            r.color = s.stroke;
            f.width = r.len;
            f.units.add(r);
        } else if (e instanceof Table) {
            table(f, (Table) e, s, avail);
        } else if (e instanceof ListItem) {
            box(f, e, 0, 0, null);
            f.width = avail - f.ml - f.mr;
            f.units.add(block(measure(((ListItem) e).content, s, f.width), f.width, null, null));
        } else if (e instanceof Paragraph) {
            box(f, e, PARAGRAPH_MARGIN, 0, null);
            f.width = Math.min(or(e.width, Float.MAX_VALUE), avail - f.ml - f.mr);
            paragraph(f, (Paragraph) e, s, f.width - f.pl - f.pr);
        } else {
            throw new IllegalArgumentException("Cannot lay out a " + e.getClass().getSimpleName() + " here");
        }
        return f;
    }

    /** Width and height of an image; limit > 0 scales it down to that width. */
    private static float[] imageSize(Image image, float limit) {
        float nw = image.data.getWidth();
        float nh = image.data.getHeight();
        float w;
        float h;
        if (image.width != null && image.height != null) {
            w = image.width;
            h = image.height;
        } else if (image.width != null) {
            w = image.width;
            h = nh * w / nw;
        } else if (image.height != null) {
            h = image.height;
            w = nw * h / nh;
        } else {
            w = nw;
            h = nh;
        }
        if (limit > 0 && w > limit) {
            h = h * limit / w;
            w = limit;
        }
        return new float[] {w, h};
    }

    /** A nested box as a unit, placed by the alignment in the available width. */
    private static Block block(Flow flow, float avail, HorizontalAlignment ha, TextAlignment ta) {
        Block b = new Block();
        b.flow = flow;
        b.h = flow.outerHeight();
        float free = avail - flow.ml - flow.width - flow.mr;
        if (free > 0) {
            if (ha == HorizontalAlignment.CENTER || (ha == null && ta == TextAlignment.CENTER)) {
                b.dx = free / 2;
            } else if (ha == HorizontalAlignment.RIGHT || (ha == null && ta == TextAlignment.RIGHT)) {
                b.dx = free;
            }
        }
        return b;
    }

    private void table(Flow f, Table t, Style s, float avail) throws IOException {
        box(f, t, 0, 0, null);
        float sum = 0;
        for (float w : t.columnWidths) {
            sum += w;
        }
        float room = avail - f.ml - f.mr - f.pl - f.pr;
        float k = sum > room && sum > 0 ? room / sum : 1f;
        int n = Math.max(1, t.columnWidths.length);
        f.width = sum * k + f.pl + f.pr;
        for (int r = 0; r * n < t.cells.size(); r++) {
            Row row = new Row();
            float x = 0;
            for (int c = 0; c < n && r * n + c < t.cells.size(); c++) {
                Cell cell = t.cells.get(r * n + c);
                Style cs = s.with(cell);
                Flow cf = new Flow();
                box(cf, cell, 0, CELL_PADDING, CELL_BORDER);
                cf.mt = 0;
                cf.mb = 0;
                cf.ml = 0;
                cf.mr = 0;
                cf.width = t.columnWidths[c] * k;
                cf.valign = cell.verticalAlignment;
                float inner = Math.max(1f, cf.width - cf.pl - cf.pr);
                for (AbstractElement<?> child : cell.children) {
                    HorizontalAlignment ha = child.horizontalAlignment != null ? child.horizontalAlignment
                            : cell.horizontalAlignment;
                    cf.units.add(block(measure(child, cs, inner), inner, ha, null));
                }
                cf.minH = or(cell.height, 0);
                row.h = Math.max(row.h, cf.boxHeight(0, cf.units.size(), true));
                row.cells.add(cf);
                row.xs.add(x);
                x += cf.width;
            }
            for (Flow cf : row.cells) {
                cf.minH = row.h;
            }
            f.units.add(row);
        }
        float extra = or(t.height, 0) - f.boxHeight(0, f.units.size(), false);
        if (extra > 0 && f.units.isEmpty()) {
            f.minH = t.height;
        } else if (extra > 0) {
            Row lastRow = (Row) f.units.get(f.units.size() - 1);
            lastRow.h += extra;
            for (Flow cf : lastRow.cells) {
                cf.minH = lastRow.h;
            }
        }
    }

    private PdfFont fontFor(Style s) {
        PdfFont font = s.font != null ? s.font : pdf.getStandardFont(false);
        return s.bold && !font.isBold() ? pdf.getStandardFont(true) : font;
    }

    private void paragraph(Flow f, Paragraph p, Style ps, float cw) throws IOException {
        Lines lines = new Lines(f, ps, cw);
        for (AbstractElement<?> child : p.children) {
            if (child instanceof Text) {
                Style ts = ps.with(child);
                PdfFont font = fontFor(ts);
                String[] parts = ((Text) child).text.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1);
                for (int i = 0; i < parts.length; i++) {
                    if (i > 0) {
                        lines.end(false, ts.size);
                    }
                    lines.words(font.keepEncodable(parts[i]), ts, font);
                }
            } else if (child instanceof LineSeparator) {
                Style ls = ps.with(child);
                Piece gap = new Piece();
                gap.gap = (LineSeparator) child;
                gap.w = Math.min(or(child.width, cw), cw);
                gap.stroke = ls.stroke;
                gap.size = ls.size;
                lines.add(gap);
            } else {
                lines.end(false, 0);
                f.units.add(block(measure(child, ps, cw), cw, child.horizontalAlignment, ps.align));
            }
        }
        lines.end(false, 0);
    }

    /** Breaks pieces into lines of a paragraph box. */
    private static final class Lines {
        final Flow f;
        final Style ps;
        final float cw;
        final List<Piece> cur = new ArrayList<>();
        float curW;
        boolean wrapped;

        Lines(Flow f, Style ps, float cw) {
            this.f = f;
            this.ps = ps;
            this.cw = cw;
        }

        boolean hasContent() {
            for (Piece p : cur) {
                if (!p.space) {
                    return true;
                }
            }
            return false;
        }

        void words(String text, Style ts, PdfFont font) {
            int i = 0;
            while (i < text.length()) {
                boolean space = text.charAt(i) == ' ';
                int j = i;
                while (j < text.length() && (text.charAt(j) == ' ') == space) {
                    j++;
                }
                String token = text.substring(i, j);
                if (space) {
                    if (!(cur.isEmpty() && wrapped)) {
                        add(piece(token, ts, font, true));
                    }
                } else {
                    word(token, ts, font);
                }
                i = j;
            }
        }

        private void word(String token, Style ts, PdfFont font) {
            float w = font.getWidth(token, ts.size);
            if (curW + w > cw + 0.01f && hasContent()) {
                end(true, ts.size);
            }
            while (w > cw - curW + 0.01f && token.length() > 1) {
                int k = 1;
                while (k < token.length() && font.getWidth(token.substring(0, k + 1), ts.size) <= cw - curW) {
                    k++;
                }
                add(piece(token.substring(0, k), ts, font, false));
                end(true, ts.size);
                token = token.substring(k);
                w = font.getWidth(token, ts.size);
            }
            add(piece(token, ts, font, false));
        }

        private static Piece piece(String text, Style ts, PdfFont font, boolean space) {
            Piece p = new Piece();
            p.text = text;
            p.font = font;
            p.size = ts.size;
            p.color = ts.color;
            p.underline = ts.underline;
            p.space = space;
            p.w = font.getWidth(text, ts.size);
            return p;
        }

        void add(Piece p) {
            if (p.gap != null && curW + p.w > cw + 0.01f && hasContent()) {
                end(true, p.size);
            }
            cur.add(p);
            curW += p.w;
        }

        /**
         * Ends the current line: soft (wrapped, may be justified) or hard. A hard end with a size
         * keeps an empty line ("\n"); with size 0 an empty line is dropped.
         */
        void end(boolean soft, float emptySize) {
            while (!cur.isEmpty() && cur.get(cur.size() - 1).space) {
                cur.remove(cur.size() - 1);
            }
            if (cur.isEmpty() && emptySize <= 0) {
                curW = 0;
                return;
            }
            Line line = new Line();
            line.pieces.addAll(cur);
            float width = 0;
            float size = 0;
            int stretches = 0;
            for (int i = 0; i < cur.size(); i++) {
                Piece p = cur.get(i);
                width += p.w;
                if (p.gap == null) {
                    size = Math.max(size, p.size);
                }
                if (p.space && i > 0) {
                    stretches++;
                }
            }
            if (size == 0) {
                size = emptySize > 0 ? emptySize : ps.size;
            }
            // Without a fixed leading, a line is 1.2 times its largest font size tall (14.4 points
            // for 12-point text). iText's default paragraph leading is a multiplier of 1.35, so
            // lines here sit closer together than iText would place them.
            line.h = ps.leading != null ? ps.leading : 1.2f * size;
            line.baseline = (line.h - size) / 2 + 0.8f * size;
            float free = cw - width;
            if (ps.align == TextAlignment.CENTER) {
                line.dx = free / 2;
            } else if (ps.align == TextAlignment.RIGHT) {
                line.dx = free;
            } else if (ps.align == TextAlignment.JUSTIFIED && soft && free > 0 && stretches > 0) {
                line.extra = free / stretches;
            }
            f.units.add(line);
            cur.clear();
            curW = 0;
            wrapped = soft;
        }
    }

    // ---- drawing ----

    private PDImageXObject xObject(ImageData data) throws IOException {
        PDImageXObject x = xObjects.get(data);
        if (x == null) {
            x = data.toXObject(pdf.getPdfBoxDocument());
            xObjects.put(data, x);
        }
        return x;
    }

    private static float[] rgb(DeviceRgb color) {
        return (color != null ? color : ColorConstants.BLACK).getColorValue();
    }

    private static void alpha(PDPageContentStream cs, float opacity) throws IOException {
        if (opacity < 1f) {
            PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
            gs.setStrokingAlphaConstant(opacity);
            gs.setNonStrokingAlphaConstant(opacity);
            cs.setGraphicsStateParameters(gs);
        }
    }

    /** Draws units from..to of the box with its top at top; returns the height used. */
    private float drawFlow(PDPageContentStream cs, Flow f, int from, int to, boolean first, boolean last,
            float x, float top) throws IOException {
        float yy = first ? top - f.mt : top;
        float content = f.boxHeight(from, to, false) - f.pt - f.pb;
        float boxH = f.boxHeight(from, to, first && last);
        float bx = x + f.ml;
        if (f.background != null) {
            float[] c = rgb(f.background);
            cs.setNonStrokingColor(c[0], c[1], c[2]);
            cs.addRect(bx, yy - boxH, f.width, boxH);
            cs.fill();
        }
        if (f.border != null) {
            float bw = f.border.getWidth();
            float[] c = rgb(f.border.getColor());
            cs.saveGraphicsState();
            alpha(cs, f.border.getOpacity());
            cs.setStrokingColor(c[0], c[1], c[2]);
            cs.setLineWidth(bw);
            cs.addRect(bx + bw / 2, yy - boxH + bw / 2, f.width - bw, boxH - bw);
            cs.stroke();
            cs.restoreGraphicsState();
        }
        float free = boxH - f.pt - f.pb - content;
        float cy = yy - f.pt;
        if (f.valign == VerticalAlignment.MIDDLE) {
            cy -= free / 2;
        } else if (f.valign == VerticalAlignment.BOTTOM) {
            cy -= free;
        }
        for (int i = from; i < to; i++) {
            Unit u = f.units.get(i);
            drawUnit(cs, u, bx + f.pl + u.dx, cy);
            cy -= u.h;
        }
        return (first ? f.mt : 0) + boxH + (last ? f.mb : 0);
    }

    private void drawUnit(PDPageContentStream cs, Unit u, float x, float top) throws IOException {
        if (u instanceof Line) {
            drawLine(cs, (Line) u, x, top - ((Line) u).baseline);
        } else if (u instanceof Block) {
            Flow f = ((Block) u).flow;
            drawFlow(cs, f, 0, f.units.size(), true, true, x, top);
        } else if (u instanceof Picture) {
            Picture p = (Picture) u;
            cs.drawImage(xObject(p.data), x, top - p.h, p.w, p.h);
        } else if (u instanceof Rule) {
            Rule r = (Rule) u;
            drawRule(cs, r.line, r.opacity, r.color, x, x + r.len, top - r.h / 2);
        } else if (u instanceof Row) {
            Row row = (Row) u;
            for (int i = 0; i < row.cells.size(); i++) {
                Flow cell = row.cells.get(i);
                drawFlow(cs, cell, 0, cell.units.size(), true, true, x + row.xs.get(i), top);
            }
        }
    }

    private static void drawRule(PDPageContentStream cs, ILineDrawer line, float opacity, DeviceRgb color,
            float x1, float x2, float yy) throws IOException {
        if (opacity <= 0 || x2 <= x1) {
            return;
        }
        float[] c = rgb(color);
        cs.saveGraphicsState();
        alpha(cs, opacity);
        cs.setStrokingColor(c[0], c[1], c[2]);
        line.draw(cs, x1, x2, yy);
        cs.restoreGraphicsState();
    }

    private static void drawLine(PDPageContentStream cs, Line line, float x, float baseline) throws IOException {
        float cx = x;
        Piece run = null;
        float runX = x;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < line.pieces.size(); i++) {
            Piece p = line.pieces.get(i);
            boolean stretch = p.space && i > 0 && line.extra > 0;
            if (run != null && (p.gap != null || stretch || p.font != run.font || p.size != run.size
                    || p.color != run.color || p.underline != run.underline)) {
                drawRun(cs, run, text.toString(), runX, cx - runX, baseline);
                run = null;
            }
            if (p.gap != null) {
                drawRule(cs, p.gap.line, or(p.gap.opacity, 1f), p.stroke, cx, cx + p.w, baseline);
                cx += p.w;
            } else if (stretch) {
                drawRun(cs, p, "", cx, p.w + line.extra, baseline);
                cx += p.w + line.extra;
            } else {
                if (run == null) {
                    run = p;
                    runX = cx;
                    text.setLength(0);
                }
                text.append(p.text);
                cx += p.w;
            }
        }
        if (run != null) {
            drawRun(cs, run, text.toString(), runX, cx - runX, baseline);
        }
    }

    private static void drawRun(PDPageContentStream cs, Piece style, String text, float x, float width,
            float baseline) throws IOException {
        float[] c = rgb(style.color);
        if (!text.trim().isEmpty()) {
            cs.beginText();
            cs.setFont(style.font.getPdfBoxFont(), style.size);
            cs.setNonStrokingColor(c[0], c[1], c[2]);
            cs.newLineAtOffset(x, baseline);
            cs.showText(text);
            cs.endText();
        }
        if (style.underline && width > 0) {
            cs.setStrokingColor(c[0], c[1], c[2]);
            cs.setLineWidth(style.size * 0.05f);
            cs.moveTo(x, baseline - style.size * 0.12f);
            cs.lineTo(x + width, baseline - style.size * 0.12f);
            cs.stroke();
        }
    }
}
