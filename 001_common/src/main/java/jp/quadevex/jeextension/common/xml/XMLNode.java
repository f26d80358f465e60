package jp.quadevex.jeextension.common.xml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * XML Document のノードを表すためのクラスです。
 * <p>
 * このクラスを使用すると XML の内部構造を DOM の Document ではなく、 単純な要素で解析することができます。
 * XMLNode はノードを表す要素を名前と値、属性をクラス変数としてもち、 子要素(List)と親要素を起点にツリー状態を維持します。
 * <code>
 * XMLNode parent = new XMLNode("parent");
 * XMLNode child = new XMLNode("child","valve");
 * parent.addChild(child);
 * </code>
 * </p>
 * <p>
 * ノード値を持つ XMLNode には子要素を追加できません。
 * したがって、ノード値を持っている要素は単一の要素になります。
 * </p>
 */
public final class XMLNode {

    /** ノード名 */
    private String nodeName;

    /** ノード値 */
    private String nodeValue;

    /** 属性 */
    private Map attributes = new LinkedHashMap();

    /** 子ノード */
    private XMLNodeList childNodeList = new XMLNodeList();

    /** 親ノード */
    private XMLNode parentNode;

    /**
     * コンストラクタ
     * 
     * @param nodeName ノード名
     */
    public XMLNode(String nodeName) {
        // An empty value marks a node that may take children; addChild refuses any node whose
        // value is not empty.
        this(nodeName, "");
    }

    /**
     * コンストラクタ
     * 
     * @param nodeName ノード名
     * @param nodeValue ノード値
     */
    public XMLNode(String nodeName, String nodeValue) {
        this.nodeName = nodeName;
        this.nodeValue = nodeValue;
    }

    /**
     * 子ノードを追加します。
     * 
     * @param node 子ノード
     */
    public void addChild(XMLNode node) {
        // 自分のノードにノード値があるか
        if (!this.nodeValue.equals("")) {
            // Text and children are exclusive: a node with a value stays a leaf. The check runs
            // only here, so setNodeValue on a node that already has children is not refused.
            throw new IllegalArgumentException("can't add child node that having value[" + this.nodeValue + "].");
        }
        // The child is appended, not moved. A node already under another parent stays in that list
        // too, while its parent reference now points here.
        this.childNodeList.add(node);
        node.setParent(this);
    }

    /**
     * 属性値を返します。
     * 
     * @param key 属性名
     * @return 属性値
     */
    public String getAttribute(String key) {
        return (String) this.attributes.get(key);
    }

    /**
     * 属性値を返します。
     * 
     * @return 属性値
     */
    public Map getAttributes() {
        // Returns the live map, so changes made through it change this node.
        return this.attributes;
    }

    /**
     * 子ノードを返します。
     * <p>
     * 子要素の {@link XMLNodeList} が返されます。 無い時は長さゼロの NodeList が返されます。
     * </p>
     * 
     * @return 子ノード
     */
    public XMLNodeList getChildNodes() {
        // Returns the live list, so adding through it bypasses the value check and the parent link
        // in addChild.
        return this.childNodeList;
    }

    /**
     * ノード名を返します。
     * 
     * @return ノード名
     */
    public String getNodeName() {
        return this.nodeName;
    }

    /**
     * ノード値を返します。
     * 
     * @return ノード値
     */
    public String getNodeValue() {
        return this.nodeValue;
    }

    /**
     * 親ノードを返します。
     * <p>
     * 親要素がない時は null が返されます。
     * </p>
     * 
     * @return 親ノード
     */
    public XMLNode getParentNode() {
        return this.parentNode;
    }

    /**
     * 属性を保持しているかチェックします。
     * 
     * @param key 属性名
     * @return 属性を保持しているかどうか
     */
    public boolean hasAttribute(String key) {
        return this.attributes.containsKey(key);
    }

    /**
     * 属性を保持しているかチェックします。
     * 
     * @return 属性を保持しているかどうか
     */
    public boolean hasAttributes() {
        return !this.attributes.isEmpty();
    }

    /**
     * 子要素を持っているかを返します。
     * 
     * @return 子要素を持っているかどうか
     */
    public boolean hasChildNodes() {
        return !this.childNodeList.isEmpty();
    }

    /**
     * 属性を削除します。
     * 
     * @param key 属性名
     */
    public void removeAttribute(String key) {
        this.attributes.remove(key);
    }

    /**
     * 子要素を削除します。
     * 
     * @param node ノード
     */
    public void removeChild(XMLNode node) {
        // Only the list entry is removed; the child's parent reference is left unchanged.
        this.childNodeList.remove(node);
    }

    /**
     * 属性値を設定します。
     * 
     * @param key 属性名
     * @param value 属性値
     */
    public void setAttribute(String key, String value) {
        this.attributes.put(key, value);
    }

    /**
     * ノード値を設定します。
     * 
     * @param nodeValue ノード値
     */
    public void setNodeValue(String nodeValue) {
        this.nodeValue = nodeValue;
    }

    /**
     * 親ノードを設定します。
     * <p>
     * {@link #addChild(XMLNode)} から呼び出されます。
     * </p>
     * 
     * @param parentNode 親ノード
     */
    private void setParent(XMLNode parentNode) {
        this.parentNode = parentNode;
    }

    /**
     * 文字表現に変換します。
     * 
     * @return 文字表現
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("[nodeName=");
        buf.append(this.nodeName);
        buf.append(", nodeValue=");
        buf.append(this.nodeValue);

        // 子要素を表示する
        buf.append(", chileNodes=");
        // Prints the child count, then the list's toString, which calls each child's toString and
        // so recurses through the subtree.
        buf.append(this.childNodeList.size());
        if (this.childNodeList.size() != 0) {
            buf.append("[");
            buf.append(childNodeList.toString());
            buf.append("]");
        }

        // 属性
        buf.append(", attributes=");
        buf.append(this.attributes.size());
        if (this.attributes.size() != 0) {
            buf.append("[");
            buf.append(this.attributes.toString());
            buf.append("]");
        }

        buf.append("]");

        return buf.toString();
    }

    /**
     * このオブジェクトと指定されたオブジェクトを比較します。
     * <p>
     * 次の全てが一致する場合にイコールとみなします。
     * </p>
     * <ul>
     * <li>オブジェクト型</li>
     * <li>nodeName</li>
     * <li>nodeValue</li>
     * <li>attributes</li>
     * <li>子要素</li>
     * </ul>
     * 
     * @param obj オブジェクト
     * @return イコールの場合 true
     */
    public boolean equals(Object obj) {
        if (obj != null && obj.getClass() == this.getClass()) {
            // 同じ型

            XMLNode targetNode = (XMLNode) obj;

            // ノード名のチェック
            if (!targetNode.getNodeName().equals(this.nodeName)) {
                return false;
            }
            // ノード値チェック
            if (!targetNode.getNodeValue().equals(this.nodeValue)) {
                return false;
            }
            // 属性値
            if (!targetNode.getAttributes().equals(this.attributes)) {
                return false;
            }

            // 子要素チェック
            List objChildList = targetNode.getChildNodes();
            // Children are compared in order and recursively, so the same children in a different
            // order are unequal. The parent is not compared.
            List myChildList = this.getChildNodes();
            if (objChildList.size() != myChildList.size()) {
                return false;
            }

            for (int i = 0; i < objChildList.size(); i++) {
                XMLNode objChildNode = (XMLNode) objChildList.get(i);
                XMLNode myChildNode = (XMLNode) myChildList.get(i);
                if (!myChildNode.equals(objChildNode)) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * ハッシュコードを返します。
     * 
     * @return ハッシュコード
     */
    public int hashCode() {
        // equals と同じ要素から求める
        return Objects.hash(this.nodeName, this.nodeValue, this.attributes,
            this.childNodeList);
    }
}
