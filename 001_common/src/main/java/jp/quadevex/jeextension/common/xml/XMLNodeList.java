package jp.quadevex.jeextension.common.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link XMLNode} のリストです。
 * <p>
 * 基本は {@link ArrayList} と同じ動作をします。 このクラスでは {@link XMLNode} に対して安全に動作します。
 * </p>
 */
public final class XMLNodeList extends ArrayList implements List {

    /**
     * コンストラクタ
     */
    public XMLNodeList() {
        super();
    }

    /**
     * コンストラクタ
     * 
     * @param childNodeList {@link XMLNode} の List
     */
    XMLNodeList(List childNodeList) {
        // Copies the given list's elements, so later changes to either list do not affect the
        // other.
        super(childNodeList);
    }

    /**
     * インデックス位置のノードを取得します。
     * 
     * @param index インデックス
     * @return ノード (インデックス位置がノードでない場合は null)
     */
    public XMLNode getNode(int index) {
        // An index out of range still throws IndexOutOfBoundsException; only an entry that is not
        // an XMLNode yields null.
        Object obj = super.get(index);
        if (obj instanceof XMLNode) {
            return (XMLNode) obj;
        } else {
            return null;
        }
    }
}
