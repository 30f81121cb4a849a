import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * What the Android build does for viewBinding: one class per layout in res/layout, a field per view with an id
 * (camelCase of the id), an include with an id as a field of the included layout's binding, getRoot(),
 * inflate(LayoutInflater), inflate(LayoutInflater, ViewGroup, boolean) and bind(View).
 * Usage: java ViewBindingGen.java <res dir> <output source dir> <package of R and the bindings>
 */
public class ViewBindingGen {
    static final String ANDROID = "http://schemas.android.com/apk/res/android";

    record Field(String name, String type, String id, boolean include) {}

    public static void main(String[] args) throws Exception {
        File layoutDir = new File(args[0], "layout");
        String pkg = args[2];
        File out = new File(args[1], pkg.replace('.', '/') + "/databinding");
        out.mkdirs();
        File[] layouts = layoutDir.listFiles((d, n) -> n.endsWith(".xml"));
        for (File f : layouts == null ? new File[0] : layouts) {
            String layout = f.getName().substring(0, f.getName().length() - 4);
            String cls = camel(layout, true) + "Binding";
            Files.writeString(new File(out, cls + ".java").toPath(), generate(f, layout, cls, pkg), StandardCharsets.UTF_8);
        }
    }

    static String generate(File file, String layout, String cls, String pkg) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Element root = dbf.newDocumentBuilder().parse(file).getDocumentElement();
        boolean merge = root.getTagName().equals("merge");
        List<Field> fields = new ArrayList<>();
        collect(root, fields);
        String rootType = merge ? "android.view.View" : viewType(root);
        StringBuilder s = new StringBuilder();
        s.append("// Generated from res/layout/").append(layout).append(".xml by tools/ViewBindingGen.java. Do not edit.\n");
        s.append("package ").append(pkg).append(".databinding;\n\n");
        s.append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n");
        s.append("import androidx.viewbinding.ViewBinding;\nimport ").append(pkg).append(".R;\n\n");
        s.append("public final class ").append(cls).append(" implements ViewBinding {\n");
        s.append("    private final ").append(rootType).append(" rootView;\n");
        for (Field fd : fields) s.append("    public final ").append(fd.type).append(' ').append(fd.name).append(";\n");
        s.append("\n    private ").append(cls).append('(').append(rootType).append(" rootView");
        for (Field fd : fields) s.append(", ").append(fd.type).append(' ').append(fd.name);
        s.append(") {\n        this.rootView = rootView;\n");
        for (Field fd : fields) s.append("        this.").append(fd.name).append(" = ").append(fd.name).append(";\n");
        s.append("    }\n\n    @Override\n    public ").append(rootType).append(" getRoot() {\n        return rootView;\n    }\n\n");
        if (merge) {
            s.append("    public static ").append(cls).append(" inflate(LayoutInflater inflater, ViewGroup parent) {\n");
            s.append("        inflater.inflate(R.layout.").append(layout).append(", parent);\n        return bind(parent);\n    }\n\n");
        } else {
            s.append("    public static ").append(cls).append(" inflate(LayoutInflater inflater) {\n");
            s.append("        return inflate(inflater, null, false);\n    }\n\n");
            s.append("    public static ").append(cls).append(" inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {\n");
            s.append("        View root = inflater.inflate(R.layout.").append(layout).append(", parent, false);\n");
            s.append("        if (attachToParent) {\n            parent.addView(root);\n        }\n        return bind(root);\n    }\n\n");
        }
        s.append("    public static ").append(cls).append(" bind(View rootView) {\n");
        for (Field fd : fields) {
            String find = "rootView.findViewById(R.id." + fd.id + ")";
            if (fd.include) {
                s.append("        View ").append(fd.name).append("View = ").append(find).append(";\n");
                s.append("        ").append(fd.type).append(' ').append(fd.name).append(" = ").append(fd.name)
                        .append("View == null ? null : ").append(fd.type).append(".bind(").append(fd.name).append("View);\n");
            } else {
                s.append("        ").append(fd.type).append(' ').append(fd.name).append(" = ").append(find).append(";\n");
            }
            s.append("        if (").append(fd.name).append(" == null) {\n            throw new NullPointerException(\"Missing required view with ID: ")
                    .append(fd.id).append("\");\n        }\n");
        }
        s.append("        return new ").append(cls).append("((").append(rootType).append(") rootView");
        for (Field fd : fields) s.append(", ").append(fd.name);
        s.append(");\n    }\n}\n");
        return s.toString();
    }

    static void collect(Element e, List<Field> fields) {
        String id = id(e);
        if (e.getTagName().equals("include")) {
            if (id != null) {
                String layout = e.getAttribute("layout").replace("@layout/", "");
                fields.add(new Field(camel(id, false), camel(layout, true) + "Binding", id, true));
            }
            return;
        }
        if (id != null && !e.getTagName().equals("merge")) fields.add(new Field(camel(id, false), viewType(e), id, false));
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) collect((Element) n, fields);
        }
    }

    static String id(Element e) {
        String id = e.getAttributeNS(ANDROID, "id");
        if (id == null || id.isEmpty()) return null;
        return id.substring(id.indexOf('/') + 1);
    }

    static String viewType(Element e) {
        String tag = e.getTagName();
        if (tag.equals("view")) tag = e.getAttribute("class");
        if (tag.contains(".")) return tag;
        switch (tag) {
            case "View": case "ViewStub": case "SurfaceView": case "TextureView": case "ViewGroup":
                return "android.view." + tag;
            case "WebView":
                return "android.webkit." + tag;
            default:
                return "android.widget." + tag;
        }
    }

    static String camel(String name, boolean upperFirst) {
        StringBuilder b = new StringBuilder();
        boolean up = upperFirst;
        for (char c : name.toCharArray()) {
            if (c == '_') {
                up = true;
            } else {
                b.append(up ? Character.toUpperCase(c) : c);
                up = false;
            }
        }
        return b.toString();
    }
}
