package jp.quadevex.jeextension.common.xml;

import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * XMLNode オブジェクトを生成する為のクラスです。
 * <p>
 * org.w3c.dom.Document オブジェクトから XMLNode オブジェクトを生成します。
 * </p>
 */
public final class XMLNodeBuilder {

    /** ソースドキュメント */
    private Document sourceDocument;

    /**
     * コンストラクタ
     * <p>
     * 対象の XML のドキュメントをセットします
     * </p>
     * 
     * @param document XML ドキュメント
     */
    XMLNodeBuilder(Document document) {
        // The document is held by reference and read only when build is called.
        this.sourceDocument = document;
    }

    /**
     * XMLNode オブジェクトを作成します。
     * 
     * @return XMLNode オブジェクト
     * @throws XMLException XML 関連で失敗した時
     */
    public XMLNode build() throws XMLException {

        // ルートNodeを作成
        XMLNode node = createXMLNode();

        // ルート要素について再帰的にNodeを解析するため第一子要素から処理を開始
        Node domNode = sourceDocument.getDocumentElement().getFirstChild();

        // 再帰的にNodeをパースする
        buildXMLNode(domNode, node);

        return node;

    }

    /**
     * XMLNode オブジェクトを生成します。
     * 
     * @return ルート要素に対応する XMLNode
     */
    private XMLNode createXMLNode() {

        // ルート要素ノード
        Element rootDOMNode = sourceDocument.getDocumentElement();

        // 新しい XMLNode ルートを生成
        XMLNode newRoot = new XMLNode(rootDOMNode.getNodeName());

        // 属性値を作成
        if (rootDOMNode.hasAttributes()) {
            buildAttrs(rootDOMNode, newRoot);
        }

        // The root never receives a node value, even when the document element holds only text.
        return newRoot;

    }

    /**
     * XMLNode オブジェクトを生成します。
     * 
     * @param domNode DOM Node
     * @param parent 親 XMLNode
     * @throws XMLException XML 関連で失敗した時
     */
    private void buildXMLNode(Node domNode, XMLNode parent) throws XMLException {

        // 兄弟ノードを検索する
        for (; domNode != null; domNode = domNode.getNextSibling()) {

            // Only element nodes become XMLNodes. Text, comments and other node types are skipped
            // here, though the text still feeds the parent's value.
            if (domNode.getNodeType() == Node.ELEMENT_NODE) {
                // 子要素ノードである

                // Node を生成する
                XMLNode node = new XMLNode(domNode.getNodeName());

                // 属性値を作成
                if (domNode.hasAttributes()) {
                    buildAttrs(domNode, node);
                }

                // ノード値のセット。
                // 改行から始まる値はセットされない。
                buildNodeValue(domNode.getFirstChild(), node);

                // 親に設定する
                parent.addChild(node);

                // 繰り返し子要素を処理する
                buildXMLNode(domNode.getFirstChild(), node);
            }
        }

    }

    /**
     * 属性値をコピーします。
     * 
     * @param domNode コピー元 DOM Node
     * @param node コピー先 XMLNode
     */
    private void buildAttrs(Node domNode, XMLNode node) {
        // 属性値を取得する
        NamedNodeMap domAttrs = domNode.getAttributes();
        Map attrs = node.getAttributes();
        for (int i = 0; i < domAttrs.getLength(); i++) {
            Attr attr = (Attr) domAttrs.item(i);
            // A repeated name overwrites an existing key in the target map.
            attrs.put(attr.getName(), attr.getValue());
        }
    }

    /**
     * ノード値をセットします。
     * <p>
     * 複数の子要素のノード値を結合します。
     * 改行コード(\n)から始まる場合は無視します。
     * 子要素ノードを持つ場合も無視します。
     * </p>
     * 
     * @param firstChild 第一子ノード
     * @param node ノード
     */
    private void buildNodeValue(Node firstChild, XMLNode node) {

        // 第一子要素がある場合
        if (null != firstChild) {

            // 複数の子要素のノード値を結合する
            StringBuffer buf = new StringBuffer();
            // Concatenates the values of all sibling children; for example text "a", CDATA "b" and
            // text "c" give "abc". A child element has no value (null) and adds nothing.
            boolean hasElement = false;
            Node cell = firstChild;
            while (null != cell) {
                if (null != cell.getNodeValue()) {
                    buf.append(cell.getNodeValue());
                }
                hasElement |= cell.getNodeType() == Node.ELEMENT_NODE;
                cell = cell.getNextSibling();
            }

            // ノード値を設定する。
            String value = buf.toString();
            // Text that starts with a newline is dropped as indentation, for example "\n    "
            // under an indented parent, and so is "\nabc". Text beside child elements is dropped
            // too, as a node with a value takes no children.
            if (!value.startsWith("\n") && !hasElement) {
                node.setNodeValue(value);
            }
        }
    }
}
