/*
 * Stand-in for the MIB reader, which no registry serves. It reads SMI module files as far as the
 * agent needs them: OBJECT IDENTIFIER assignments and the MODULE-IDENTITY, OBJECT-IDENTITY,
 * OBJECT-TYPE (SYNTAX, INDEX) and NOTIFICATION-TYPE (OBJECTS) macros, into one OID tree. Type
 * assignments (SEQUENCE, TEXTUAL-CONVENTION) are read for their base type; IMPORTS are skipped,
 * and of the imported names only the SNMPv2-SMI roots below are known.
 */
package pt.ipb.marser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.snmp4j.smi.AbstractVariable;

import pt.ipb.snmp.type.smi.OID;

public class MibModule {

    private static final String[][] SMI_ROOTS = {
        {"iso", "1"}, {"internet", "1.3.6.1"}, {"mib-2", "1.3.6.1.2.1"}, {"enterprises", "1.3.6.1.4.1"}};

    private static final Set MACROS = new HashSet(Arrays.asList(new String[] {
        "MODULE-IDENTITY", "OBJECT-IDENTITY", "OBJECT-TYPE", "NOTIFICATION-TYPE", "OBJECT-GROUP",
        "NOTIFICATION-GROUP", "MODULE-COMPLIANCE"}));

    private MibNode root = new MibNode(null, 0);
    private List moduleNames = new ArrayList();
    private Map nodes = new HashMap();
    /** type name -> base type name; null for SEQUENCE types */
    private Map types = new HashMap();

    private List tokens;
    private int position;

    private MibModule() {
        for (int i = 0; i < SMI_ROOTS.length; i++) {
            place(SMI_ROOTS[i][0], "MODULE-IDENTITY", root, SMI_ROOTS[i][1].split("\\."), null);
        }
    }

    /**
     * Reads the named files (separated by commas or blanks), each from the first directory that
     * holds it, into one tree.
     */
    public static MibModule load(String files, String[] dirs) throws MibException, IOException {
        MibModule module = new MibModule();
        List definitions = new ArrayList();
        String[] names = files.trim().split("[,;\\s]+");
        for (int i = 0; i < names.length; i++) {
            File file = null;
            for (int d = 0; d < dirs.length && file == null; d++) {
                File candidate = new File(dirs[d], names[i]);
                file = candidate.isFile() ? candidate : null;
            }
            if (file == null) {
                throw new FileNotFoundException("MIB file " + names[i] + " not found in "
                                                + Arrays.asList(dirs));
            }
            module.tokens = tokenize(new String(Files.readAllBytes(file.toPath()),
                                                StandardCharsets.ISO_8859_1));
            module.position = 0;
            module.parse(definitions);
        }
        module.resolve(definitions);
        return module;
    }

    public MibNode getNode(OID oid) {
        MibNode node = root;
        String text = oid.toString();
        String[] arcs = text.length() == 0 ? new String[0] : text.substring(1).split("\\.");
        for (int i = 0; i < arcs.length && node != null; i++) {
            node = node.getChild(Integer.parseInt(arcs[i]));
        }
        return node;
    }

    public String toString() {
        return "MibModule " + moduleNames;
    }

    private static List tokenize(String text) {
        List result = new ArrayList();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (text.startsWith("--", i)) {
                int lineEnd = text.indexOf('\n', i + 2);
                int close = text.indexOf("--", i + 2);
                lineEnd = (lineEnd < 0) ? text.length() : lineEnd;
                i = (close >= 0 && close < lineEnd) ? close + 2 : lineEnd;
            } else if (c == '"') {
                int close = text.indexOf('"', i + 1);
                close = (close < 0) ? text.length() - 1 : close;
                result.add(text.substring(i, close + 1));
                i = close + 1;
            } else if (text.startsWith("::=", i) || text.startsWith("..", i)) {
                result.add(text.substring(i, i + (text.charAt(i) == ':' ? 3 : 2)));
                i += (text.charAt(i) == ':') ? 3 : 2;
            } else if (Character.isLetterOrDigit(c) || c == '-' || c == '_') {
                int start = i++;
                while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i))
                       || text.charAt(i) == '_'
                       || (text.charAt(i) == '-' && !text.startsWith("--", i)))) {
                    i++;
                }
                result.add(text.substring(start, i));
            } else {
                result.add(String.valueOf(c));
                i++;
            }
        }
        return result;
    }

    private String next() throws MibException {
        if (position >= tokens.size()) {
            throw new MibException("Unexpected end of MIB file");
        }
        return (String) tokens.get(position++);
    }

    private String peek() {
        return (position < tokens.size()) ? (String) tokens.get(position) : "";
    }

    private void expect(String token) throws MibException {
        String found = next();
        if (!token.equals(found)) {
            throw new MibException("Expected \"" + token + "\" but found \"" + found + "\"");
        }
    }

    /** Skips a bracketed group starting at the current token. */
    private void skipGroup(String open, String close) throws MibException {
        int depth = 0;
        do {
            String token = next();
            depth += token.equals(open) ? 1 : (token.equals(close) ? -1 : 0);
        } while (depth > 0);
    }

    private List readNames() throws MibException {
        List names = new ArrayList();
        expect("{");
        for (String token = next(); !token.equals("}"); token = next()) {
            if (!token.equals(",") && !token.equals("IMPLIED")) {
                names.add(token);
            }
        }
        return names;
    }

    /** Reads a type, skipping its constraints; returns its name, null for SEQUENCE OF. */
    private String readType() throws MibException {
        String type = next();
        if (type.equals("OCTET") || type.equals("OBJECT")) {
            type = type + " " + next();
        } else if (type.equals("SEQUENCE") && peek().equals("OF")) {
            next();
            next();
            return null;
        }
        if (peek().equals("(")) {
            skipGroup("(", ")");
        } else if (peek().equals("{")) {
            skipGroup("{", "}");
        }
        return type;
    }

    private void parse(List definitions) throws MibException {
        while (position < tokens.size()) {
            moduleNames.add(next());
            expect("DEFINITIONS");
            while (!next().equals("BEGIN")) {
            }
            for (String name = next(); !name.equals("END"); name = next()) {
                if (name.equals("IMPORTS") || name.equals("EXPORTS")) {
                    while (!next().equals(";")) {
                    }
                    continue;
                }
                String kind = next();
                if (kind.equals("::=")) {
                    if (peek().equals("SEQUENCE") && !"OF".equals(tokens.get(position + 1))) {
                        next();
                        skipGroup("{", "}");
                        types.put(name, null);
                    } else {
                        if (peek().equals("TEXTUAL-CONVENTION")) {
                            while (!next().equals("SYNTAX")) {
                            }
                        }
                        types.put(name, readType());
                    }
                    continue;
                }
                if (kind.equals("OBJECT")) {
                    expect("IDENTIFIER");
                } else if (!MACROS.contains(kind)) {
                    throw new MibException("Unexpected \"" + kind + "\" after " + name);
                }
                String[] definition = new String[4];
                definition[0] = name;
                definition[1] = kind;
                List index = null;
                List objects = null;
                for (String token = next(); !token.equals("::="); token = next()) {
                    if (token.equals("SYNTAX") && kind.equals("OBJECT-TYPE")) {
                        definition[2] = readType();
                    } else if (token.equals("INDEX")) {
                        index = readNames();
                    } else if (token.equals("OBJECTS")) {
                        objects = readNames();
                    }
                }
                List value = readNames();
                for (int i = value.indexOf("("); i > 0; i = value.indexOf("(")) {
                    value.set(i - 1, value.get(i + 1));
                    value.subList(i, i + 3).clear();
                }
                definition[3] = (String) value.remove(0);
                definitions.add(new Object[] {definition, value, index, objects});
            }
        }
    }

    /**
     * Places a node of the given kind under parent by arcs; an arc that is only passed through gets
     * an unnamed node.
     */
    private MibNode place(String name, String kind, MibNode parent, Object[] arcs, List objects) {
        MibNode node = parent;
        for (int i = 0; i < arcs.length; i++) {
            int number = Integer.parseInt((String) arcs[i]);
            MibNode child = node.getChild(number);
            if (i == arcs.length - 1) {
                MibNode created = kind.equals("OBJECT-TYPE") ? new ObjectType(name, number)
                        : kind.equals("NOTIFICATION-TYPE") ? new NotificationType(name, number, objects)
                        : new MibNode(name, number);
                if (child != null) {
                    for (java.util.Enumeration e = child.children(); e.hasMoreElements();) {
                        created.add((MibNode) e.nextElement());
                    }
                }
                child = created;
                node.add(child);
                nodes.put(name, child);
            } else if (child == null) {
                child = new MibNode(null, number);
                node.add(child);
            }
            node = child;
        }
        return node;
    }

    private void resolve(List definitions) throws MibException {
        List pending = new ArrayList(definitions);
        boolean progress = true;
        while (!pending.isEmpty() && progress) {
            progress = false;
            for (Iterator i = pending.iterator(); i.hasNext();) {
                Object[] entry = (Object[]) i.next();
                String[] definition = (String[]) entry[0];
                String parentName = definition[3];
                MibNode parent = Character.isDigit(parentName.charAt(0)) ? root
                        : (MibNode) nodes.get(parentName);
                if (parent != null) {
                    List arcs = new ArrayList((List) entry[1]);
                    if (parent == root) {
                        arcs.add(0, parentName);
                    }
                    place(definition[0], definition[1], parent, arcs.toArray(), (List) entry[3]);
                    i.remove();
                    progress = true;
                }
            }
        }
        if (!pending.isEmpty()) {
            throw new MibException("Unknown parent of " + ((String[]) ((Object[]) pending.get(0))[0])[0]);
        }
        for (Iterator i = definitions.iterator(); i.hasNext();) {
            Object[] entry = (Object[]) i.next();
            String[] definition = (String[]) entry[0];
            MibNode node = (MibNode) nodes.get(definition[0]);
            for (Iterator n = (entry[2] == null) ? new ArrayList().iterator() : ((List) entry[2]).iterator(); n.hasNext();) {
                String column = (String) n.next();
                if (!nodes.containsKey(column)) {
                    throw new MibException("Unknown INDEX object " + column + " of " + definition[0]);
                }
                ((MibNode) nodes.get(column)).index = true;
            }
            String type = definition[2];
            while (type != null && types.containsKey(type)) {
                type = (String) types.get(type);
            }
            if (type != null) {
                Integer code = AbstractVariable.getSyntaxFromStringOrNull(type);
                if (code == null) {
                    throw new MibException("Unknown SYNTAX " + type + " of " + definition[0]);
                }
                node.syntax = new Syntax((byte) code.intValue());
            }
        }
    }
}
