// Stand-in for the recipe card PDF service (HEAD/GET https://app.example/api/recipe/pdf?slug=..., built by
// data/RecipePdf and fetched by app/recipe/tools/PdfAvailabilityCheck and PdfDownloadTask): a real PDF 1.4
// of the named recipe (title, facts, ingredients, method, nutrition) in the built-in Helvetica font, A4 pages.
package stubs;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import static java.nio.charset.StandardCharsets.ISO_8859_1;

final class PdfCard {
    private static final int LINES_PER_PAGE = 48, WRAP = 88;

    static byte[] render(JSONObject r) {
        List<String> lines = new ArrayList<>();
        lines.add(r.optString("title"));
        lines.add(r.optString("cuisine") + " - " + r.optString("category") + " - serves " + r.optInt("servings")
            + " - " + r.optInt("totalTime", r.optInt("prepTime") + r.optInt("cookTime")) + " min");
        wrap(lines, r.optString("description"), "");
        lines.add("");
        lines.add("Ingredients");
        JSONArray ing = r.optJSONArray("ingredients");
        for (int i = 0; ing != null && i < ing.length(); i++) {
            JSONObject g = ing.optJSONObject(i);
            String notes = g.optString("notes");
            wrap(lines, ("- " + g.optString("amount") + " " + g.optString("unit") + " " + g.optString("name")).replaceAll(" +", " ")
                + (notes.isEmpty() ? "" : ", " + notes), "  ");
        }
        lines.add("");
        lines.add("Method");
        JSONArray steps = r.optJSONArray("steps");
        for (int i = 0; steps != null && i < steps.length(); i++) {
            Object step = steps.opt(i);
            wrap(lines, (i + 1) + ". " + (step instanceof JSONObject ? ((JSONObject) step).optString("instruction") : step), "   ");
        }
        JSONObject n = r.optJSONObject("nutrition");
        if (n != null) {
            lines.add("");
            lines.add("Per serving: " + n.optString("calories") + " kcal, protein " + n.optString("protein") + ", carbs "
                + n.optString("carbs") + ", fat " + n.optString("fat"));
        }

        List<String> objects = new ArrayList<>(List.of("<< /Type /Catalog /Pages 2 0 R >>", "",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
        StringBuilder kids = new StringBuilder();
        for (int first = 0; first < lines.size(); first += LINES_PER_PAGE) {
            StringBuilder text = new StringBuilder("BT /F1 11 Tf 15 TL 56 800 Td\n");
            for (int i = first; i < Math.min(lines.size(), first + LINES_PER_PAGE); i++) {
                String line = "(" + lines.get(i).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") '\n";
                text.append(i == 0 ? "/F1 18 Tf " + line + "/F1 11 Tf\n" : line);
            }
            String stream = text.append("ET").toString();
            objects.add("<< /Length " + stream.getBytes(ISO_8859_1).length + " >>\nstream\n" + stream + "\nendstream");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                + (objects.size()) + " 0 R >>");
            kids.append(objects.size()).append(" 0 R ");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + (objects.size() - 3) / 2 + " >>");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) tail.append(String.format("%010d 00000 n \n", off));
        write(out, tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
            .append(xref).append("\n%%EOF\n").toString());
        return out.toByteArray();
    }

    private static void wrap(List<String> lines, String text, String indent) {
        String line = "";
        for (String word : text.trim().split("\\s+")) {
            if (!line.isEmpty() && line.length() + 1 + word.length() > WRAP) {
                lines.add(line);
                line = indent;
            }
            line = line.isEmpty() || line.equals(indent) ? line + word : line + " " + word;
        }
        if (!line.isBlank()) lines.add(line);
    }

    /** Latin-1 bytes, which WinAnsiEncoding shows; characters outside it print as '?'. */
    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(ISO_8859_1));
    }
}
