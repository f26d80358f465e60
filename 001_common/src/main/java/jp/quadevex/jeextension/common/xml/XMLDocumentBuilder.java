package jp.quadevex.jeextension.common.xml;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * org.w3c.dom.Document オブジェクトを生成するクラスです。
 * <p>
 * XMLNode オブジェクトを org.w3c.dom.Document オブジェクトに変換します。
 * </p>
 */
public final class XMLDocumentBuilder {

    /** XMLNode オブジェクト */
    private XMLNode sourceXMLNode;

    /** 生成する XML Document */
    private Document document;

    /**
     * コンストラクタ。
     *
     * @param sourceXMLNode Document を生成する XMLNode オブジェクト
     */
    XMLDocumentBuilder(XMLNode sourceXMLNode) {
        // The tree is held by reference, so build reads the nodes as they are at the time of the
        // call.
        this.sourceXMLNode = sourceXMLNode;
    }

    /**
     * org.w3c.dom.Document オブジェクトに変換します。
     *
     * @return org.w3c.dom.Document オブジェクト
     * @throws XMLException XML エラー
     */
    public Document build() throws XMLException {

        // ルート要素を作成する
        Element root = createDocumentElement();

        // A root with children gets only element children here; its own node value is not written
        // in this branch.
        if (this.sourceXMLNode.hasChildNodes()) {
            // ネストされた子 Element の時

            // child::Element を作成する
            buildDocument(root, this.sourceXMLNode);

        } else {
            // 単一の要素の時

            String createValue = this.sourceXMLNode.getNodeValue();
            // document is set by createDocumentElement, so that call must run first. Even an empty
            // value becomes a text node, so a childless root always gets one text child.
            Text value = document.createTextNode(createValue);

            if (this.sourceXMLNode.hasAttributes()) {
                // 属性があるとき
                copyAttrs(root, this.sourceXMLNode);
            }

            root.appendChild(value);

        }

        // 結果をセットする
        document.appendChild(root);

        return document;
    }

    /**
     * child::Element を再帰的に辿って Element を作成します。
     *
     * @param parent 親 Element
     * @param source 子 Element NodeList
     */
    private void buildDocument(Node parent, XMLNode source) {

        // NodeList を取得
        List list = source.getChildNodes();

        // 各ノードについて再帰的に辿る。
        for (int i = 0; i < list.size(); i++) {

            // Every entry of the child list must be an XMLNode; any other entry throws
            // ClassCastException.
            XMLNode node = (XMLNode) list.get(i);

            // 子 Element を生成
            Element child = toElement(node);

            // 子要素があるかチェック
            if (node.hasChildNodes()) {
                // 子要素あり

                // 再帰検索
                buildDocument(child, node);
            }

            // 親 Element の子要素として作成したものをセットする。
            parent.appendChild(child);
        }
    }

    /**
     * 属性をコピーします。
     *
     * @param dest コピー先ノード
     * @param source コピー元 XMLNode
     */
    private void copyAttrs(Node dest, XMLNode source) {

        // 属性を取得する
        Map map = source.getAttributes();

        // Keys and values must be Strings. setNamedItem replaces an attribute of the same name, so
        // copying the same map twice leaves one attribute per key.
        Iterator iter = map.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String value = (String) map.get(key);

            Attr attr = document.createAttribute(key);
            attr.setValue(value);

            dest.getAttributes().setNamedItem(attr);
        }

    }

    /**
     * Document(root Element) を作成します。
     *
     * @return ルート Element
     * @throws XMLException DocumentBuilder の生成に失敗した時
     */
    private Element createDocumentElement() throws XMLException {

        // ParserConfigurationException is the only checked failure here, and it is wrapped as
        // XMLException.
        try {
            // DocumentBuilder を生成する
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            DocumentBuilder builder = factory.newDocumentBuilder();

            // Document を生成
            this.document = builder.newDocument();

            // ルート要素を生成
            Element root = document.createElement(sourceXMLNode.getNodeName());

            if (this.sourceXMLNode.hasAttributes()) {
                // 属性がある時
                copyAttrs(root, this.sourceXMLNode);
            }

            return root;

        } catch (ParserConfigurationException pce) {
            throw new XMLException(pce);
        }
    }

    /**
     * XMLNode から Element を作成します。
     *
     * @param node XMLNode
     * @return XMLNode に対応する Element
     */
    private Element toElement(XMLNode node) {
        // ノードとノード値を取得する
        String nodeName = node.getNodeName();
        String nodeValue = node.getNodeValue();

        // Element を作成する
        Element child = document.createElement(nodeName);

        // ノード値が空文字列でないとき
        if (!nodeValue.equals("")) {
            // An empty value adds no text node, so the element has no text child at all.
            child.appendChild(document.createTextNode(nodeValue));
        }

        if (node.hasAttributes()) {
            // ノードに属性があるとき
            copyAttrs(child, node);
        }

        return child;
    }

}
