/*
 * Round-trips XML through XMLFile and XMLReader in a temporary folder. sampleTree builds a fresh
 * tree on each call, so tests compare against an equal but separate copy. The tree mixes an
 * attributed element, Japanese text, an empty element and a value-only leaf. The tests cover the
 * written layout and encoding, reading back as an XMLNode or a DOM Document, XMLNode's child and
 * equality rules, and the exceptions for bad input.
 */
package jp.quadevex.jeextension.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLFileTest {

    /**
     * TemporaryFolder makes a new directory before each test and deletes it afterwards, so file
     * names can repeat across tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private XMLNode sampleTree() {
        XMLNode root = new XMLNode("config");
        root.setAttribute("version", "1");
        XMLNode group = new XMLNode("group");
        group.setAttribute("name", "表示");
        group.addChild(new XMLNode("item", "改行を表示する"));
        group.addChild(new XMLNode("empty"));
        root.addChild(group);
        root.addChild(new XMLNode("item", "tab"));
        return root;
    }

    @Test
    public void writeNodeIndentsByFourInTheChosenEncoding() throws Exception {
        File file = folder.newFile("out.xml");
        // Shift_JIS rather than UTF-8 checks that the chosen encoding reaches both the declaration
        // and the bytes; the file is decoded with the same charset before matching.
        new XMLFile(file.getPath(), "Shift_JIS").writeNode(sampleTree());

        String text = new String(Files.readAllBytes(file.toPath()), Charset.forName("Shift_JIS"));
        assertTrue(text, text.startsWith("<?xml version=\"1.0\" encoding=\"Shift_JIS\""));
        // Each nesting level adds four spaces: group under the root gets four, and its item gets
        // eight.
        assertTrue(text, text.contains("\n    <group name=\"表示\">\n        <item>改行を表示する</item>"));
        assertTrue(text, text.contains("\n    <item>tab</item>"));
    }

    @Test
    public void readNodeGivesBackTheTreeWritten() throws Exception {
        File file = folder.newFile("tree.xml");
        XMLFile xmlFile = new XMLFile(file, "UTF-8");
        xmlFile.writeNode(sampleTree());

        // The same file is read three ways, through XMLFile, a File and an open stream, and each
        // result must equal a freshly built tree.
        assertEquals(sampleTree(), xmlFile.readNode());
        XMLReader reader = new XMLReader("UTF-8");
        assertEquals(sampleTree(), reader.readAsXMLNode(file));
        InputStream stream = new FileInputStream(file);
        try {
            assertEquals(sampleTree(), reader.readAsXMLNode(stream));
        } finally {
            stream.close();
        }
    }

    @Test
    public void readNodeReadsAnElementWhoseFirstChildIsAnElement() throws Exception {
        File file = folder.newFile("compact.xml");
        // The file has no whitespace between tags, and d mixes a blank text, an empty element and
        // trailing text.
        Files.write(file.toPath(), "<a><b><c>x</c></b><d> <e/>text</d></a>".getBytes("UTF-8"));

        XMLNode a = new XMLNode("a");
        XMLNode b = new XMLNode("b");
        b.addChild(new XMLNode("c", "x"));
        a.addChild(b);
        // The expected d holds only e, so neither the blank nor the trailing text inside d may
        // come back as a value of d.
        XMLNode d = new XMLNode("d");
        d.addChild(new XMLNode("e"));
        a.addChild(d);
        assertEquals(a, new XMLFile(file.getPath(), "UTF-8").readNode());
    }

    @Test
    public void writeDocumentAndReadDocument() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("root");
        Element child = doc.createElement("child");
        child.setAttribute("id", "7");
        child.appendChild(doc.createTextNode("値"));
        root.appendChild(child);
        doc.appendChild(root);

        // Unlike the other tests the file is not created beforehand, so writeDocument has to
        // create it for readDocument to succeed.
        XMLFile xmlFile = new XMLFile(new File(folder.getRoot(), "doc.xml"), "UTF-8");
        xmlFile.writeDocument(doc);
        Document read = xmlFile.readDocument();

        Element readChild = (Element) read.getDocumentElement().getElementsByTagName("child").item(0);
        assertEquals("root", read.getDocumentElement().getNodeName());
        assertEquals("7", readChild.getAttribute("id"));
        assertEquals("値", readChild.getTextContent());
    }

    @Test
    public void nodeRulesForChildrenAndEquality() {
        try {
            // A node built with a text value rejects children with IllegalArgumentException.
            new XMLNode("leaf", "text").addChild(new XMLNode("child"));
            fail("a node with a value took a child");
        } catch (IllegalArgumentException expected) {
        }

        XMLNode base = sampleTree();
        assertEquals(base, sampleTree());
        assertEquals(base.hashCode(), sampleTree().hashCode());
        XMLNode renamed = sampleTree();
        // Child 1 of the root is the item holding tab; changing its value alone must break
        // equality.
        renamed.getChildNodes().getNode(1).setNodeValue("other");
        assertFalse(base.equals(renamed));
        XMLNode attributed = sampleTree();
        attributed.setAttribute("version", "2");
        assertFalse(base.equals(attributed));
        // Same children as base in swapped order, so equality depends on child order.
        XMLNode reordered = new XMLNode("config");
        reordered.setAttribute("version", "1");
        reordered.addChild(sampleTree().getChildNodes().getNode(1));
        reordered.addChild(sampleTree().getChildNodes().getNode(0));
        assertFalse(base.equals(reordered));
        assertFalse(new XMLNode("a").equals(new XMLNode("b")));
    }

    @Test
    public void errorPaths() throws Exception {
        try {
            // The constructor refuses a directory at once, while XMLReader reports a directory,
            // malformed markup and an unknown charset as XMLException.
            new XMLFile(folder.getRoot(), "UTF-8");
            fail("a directory was taken as an XML file");
        } catch (IllegalArgumentException expected) {
        }
        XMLReader reader = new XMLReader("UTF-8");
        try {
            reader.readAsDocument(folder.getRoot());
            fail("a directory was read");
        } catch (XMLException expected) {
        }
        try {
            reader.readAsDocument(new ByteArrayInputStream("<a><b></a>".getBytes("UTF-8")));
            fail("malformed XML was read");
        } catch (XMLException expected) {
        }
        try {
            new XMLReader("NO-SUCH-ENCODING").readAsDocument(
                new ByteArrayInputStream("<a/>".getBytes("UTF-8")));
            fail("an unknown encoding was used");
        } catch (XMLException expected) {
        }
    }
}
