/*
 * Parsing runs in two passes. parse reads the pull events once and builds a tree of Node objects
 * under an unnamed top node, with each attribute turned into a leaf child placed before the
 * element's child elements. putChildren then groups each node's children by name in first-seen
 * order and chooses, group by group, between an array, a string and a nested object, recursing
 * through toObject. The request's path set is only read.
 */
package xml;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns an XML document into a JSONObject keyed by the root element's name. Attributes and child
 * elements become keys; an element without children or attributes becomes its text; repeated
 * elements, and elements whose path ("/root/child") is in the request's forced-array paths,
 * become arrays (a text-only element inside an array becomes {"content": text}); the text of an
 * element that has children or attributes goes under "content". Values are strings. A document
 * that does not parse gives an empty object.
 */
public class JsonParser {

    /**
     * Both fields are set once, in the constructor, to the finished result.
     */
    public final JSONObject json;
    /** The same object as json. */
    public final JSONObject root;

    /**
     * Any failure drops whatever was built and leaves the result empty. That includes malformed
     * markup and a null xml, because StringReader rejects null.
     */
    public JsonParser(XmlRequest request) {
        JSONObject result = new JSONObject();
        try {
            Node top = parse(request.xml);
            // The top node's path is "", so the root element's path is "/root" and every
            // forced-array path must begin with the root's name.
            putChildren(top, result, request.paths);
        } catch (Exception e) {
            result = new JSONObject();
        }
        this.json = result;
        this.root = result;
    }

    public static class XmlRequest {
        public final String xml;
        /** Element paths always turned into arrays, e.g. "/LIST". */
        public final Set<String> paths = new HashSet<>();
        /**
         * paths, parentTags and arrayPaths are one set, so a path added through any of the three
         * names counts for all of them.
         */
        public final Set<String> parentTags = paths;
        public final Set<String> arrayPaths = paths;

        public XmlRequest(String xml) {
            this.xml = xml;
        }

        public JsonParser build() {
            return new JsonParser(this);
        }
    }

    static final class Node {
        final String name;
        final String path;
        final List<Node> children = new ArrayList<>();
        /**
         * This stays null until a TEXT event arrives. All text directly inside the element is
         * appended here in order, including pieces split around child elements.
         */
        StringBuilder text;

        Node(String name, String path) {
            this.name = name;
            this.path = path;
        }

        String content() {
            // Whitespace-only text counts as none, but non-blank text is returned untrimmed: " 5 "
            // stays " 5 ".
            if (text == null || text.toString().trim().length() == 0) {
                return null;
            }
            return text.toString();
        }
    }

    static Node parse(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        Node top = new Node("", "");
        List<Node> stack = new ArrayList<>();
        stack.add(top);
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            Node parent = stack.get(stack.size() - 1);
            if (event == XmlPullParser.START_TAG) {
                Node node = new Node(parser.getName(), parent.path + "/" + parser.getName());
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    // Because attributes are added as children, an attribute and a child element
                    // with the same name fall into one group and become an array.
                    Node attribute = new Node(parser.getAttributeName(i), node.path + "/" + parser.getAttributeName(i));
                    attribute.text = new StringBuilder(parser.getAttributeValue(i));
                    node.children.add(attribute);
                }
                parent.children.add(node);
                stack.add(node);
            } else if (event == XmlPullParser.END_TAG) {
                // Popping on END_TAG keeps the last stack entry on the innermost open element,
                // which is where the next TEXT and START_TAG events go.
                stack.remove(stack.size() - 1);
            } else if (event == XmlPullParser.TEXT) {
                // Text outside the root element lands on the top node, whose content is never
                // read.
                if (parent.text == null) {
                    parent.text = new StringBuilder();
                }
                parent.text.append(parser.getText());
            }
            event = parser.next();
        }
        return top;
    }

    static JSONObject toObject(Node node, Set<String> arrayPaths) throws JSONException {
        JSONObject object = new JSONObject();
        String content = node.content();
        // A child or attribute named "content" is put afterwards and replaces this text under that
        // key.
        if (content != null) {
            object.put("content", content);
        }
        putChildren(node, object, arrayPaths);
        return object;
    }

    static void putChildren(Node node, JSONObject object, Set<String> arrayPaths) throws JSONException {
        // The LinkedHashMap keeps names in the order they first appear.
        Map<String, List<Node>> groups = new LinkedHashMap<>();
        for (Node child : node.children) {
            List<Node> group = groups.get(child.name);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(child.name, group);
            }
            group.add(child);
        }
        for (Map.Entry<String, List<Node>> entry : groups.entrySet()) {
            List<Node> group = entry.getValue();
            Node first = group.get(0);
            // Every node in a group shares one path, because they have the same parent and name,
            // so checking only the first is enough. For example, <r><b>1</b><b>2</b></r> gives
            // "b":[{"content":"1"},{"content":"2"}], while a lone <b>1</b> gives "b":"1" unless
            // "/r/b" is forced.
            if (group.size() > 1 || arrayPaths.contains(first.path)) {
                JSONArray array = new JSONArray();
                for (Node child : group) {
                    array.put(toObject(child, arrayPaths));
                }
                object.put(entry.getKey(), array);
            } else if (first.children.isEmpty()) {
                // A leaf without attributes becomes a string, and an empty element such as <e/>
                // becomes "".
                String content = first.content();
                object.put(entry.getKey(), content == null ? "" : content);
            } else {
                object.put(entry.getKey(), toObject(first, arrayPaths));
            }
        }
    }
}
