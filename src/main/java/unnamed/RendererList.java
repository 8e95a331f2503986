package unnamed;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * JList that installs the custom cell renderer when built from a model.
 */
public class RendererList extends JList {

    /**
     * Only this constructor installs the custom renderer. The array and Vector constructors keep
     * the default JList renderer.
     */
    public RendererList(ListModel dataModel) {
        super(dataModel);
        installRenderer();
    }

    public RendererList(Object[] listData) {
        super(listData);
    }

    public RendererList(Vector listData) {
        super(listData);
    }

    /**
     * Installs the custom cell renderer.
     */
    private void installRenderer() {
        setCellRenderer(new TextIconCellRenderer());
    }
}
