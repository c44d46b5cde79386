/*
 * Shows a dialog table that pairs each chosen file with an episode number and a file type, then
 * turns the user's numbers into one comma-joined string. A caller passes files to update, which
 * clears the model and refills it through bindSeries. The numbers come from the last confirmed
 * value if there is one, or otherwise from NameAnalyzer ordering of the bare file names. Pressing
 * the OK button reads column 0 of every row into value, which getValue returns. value survives
 * Cancel and later update calls, and is cleared only when an AddNewContentSelectFileEvent reaches
 * the listener registered at the end of the constructor.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import org.apache.commons.io.FilenameUtils;

import tv.tz.catalog.content.nameanalizer.NameAnalyzer;
import tv.tz.client.Platform;
import tv.tz.client.event.AddNewContentSelectFileEvent;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.util.AplicationContextHolder;
import tv.tz.util.Utils;

public class BindEpisodesWindow extends AbstractDialog {
    private static final long serialVersionUID = -3853175805836166985L;
    private static final String VIDEO_TYPE = "Видео";
    private static final String SUBTITLE_TYPE = "Субтитры";

    private Font buttonFont = PTSansFont.REGULAR.getFont(14);
    private JButton btnOk;
    private JButton btnCancel;

    /**
     * Episode numbers from the last OK press, one entry per row in row order; null before that and
     * after reset.
     */
    private String value;
    /**
     * Shared by the table, update and bindSeries; its columns are episode number, type and file
     * name, all holding Strings.
     */
    private DefaultTableModel model = new DefaultTableModel();

    public BindEpisodesWindow(JPanel parent, String title, int width, int height, boolean closeButton, Platform platform) {
        super(title, width, height, closeButton, platform);
        setLocationRelativeTo(parent);

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new GridBagLayout());
        setRestPanel(contentPanel);

        String[] columnNames = { "Номер серии", "Тип", "Название файла" };

        model.setColumnIdentifiers(columnNames);

        final JTable table = new JTable(model) {
            private static final long serialVersionUID = 6208211560566806788L;
            // Only the type column (index 1) is read-only; the number and file name cells accept
            // edits, though only column 0 is read back on OK.
            public boolean isCellEditable(int row, int column) {
                return column != 1;
            }
            @Override
            public String getToolTipText(MouseEvent e) {
                Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                int colIndex = columnAtPoint(p);
                // With fillsViewportHeight the empty area below the last row still gets mouse
                // events, and there rowAtPoint gives -1, so no tooltip text is shown; elsewhere
                // the cast holds because bindSeries stores only Strings.
                if (rowIndex == -1) {
                    return "";
                }
                return (String) getValueAt(rowIndex, colIndex);
            }
        };
        table.getTableHeader().setFont(PTSansFont.REGULAR.getFont(13));
        table.setAutoCreateRowSorter(false);
        table.setPreferredScrollableViewportSize(new Dimension(width, height));
        table.setFillsViewportHeight(true);
        table.setFont(PTSansFont.REGULAR.getFont(13));
        JScrollPane scrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Episode numbers may be empty or digits only
        final InputVerifier inputVerifier = new InputVerifier() {
            @Override
            public boolean shouldYieldFocus(JComponent input) {
                boolean inputOK = verify(input);
                return inputOK;
            }
            @Override
            public boolean verify(JComponent input) {
                // The cast holds because this verifier is attached only to the editor's JTextField
                // below.
                JTextField field = (JTextField) input;
                if (field.getText()==null || field.getText().isEmpty())
                    return true;
                return Utils.isDigits(field.getText());
            }
        };

        DefaultCellEditor editor = new DefaultCellEditor(new JTextField()) {
            private static final long serialVersionUID = -8858060400105507145L;
            {
                // The instance initializer attaches the verifier to the editor field, so focus
                // cannot leave a cell holding invalid text.
                getComponent().setInputVerifier(inputVerifier);
            }
            @Override
            public boolean stopCellEditing() {
                // The InputVerifier guards only focus changes, so without this check Enter or a
                // click on another cell would still commit invalid text.
                if (inputVerifier.shouldYieldFocus(getComponent())) {
                    return super.stopCellEditing();
                }
                return false;
            }
            @Override
            public JTextField getComponent() {
                return (JTextField) super.getComponent();
            }
        };

        // Only the episode number column uses the verifying editor; columns 0 and 1 are pinned at
        // 100 pixels, leaving the remaining width to the file name column.
        table.getColumnModel().getColumn(0).setCellEditor(editor);
        table.getColumnModel().getColumn(0).setResizable(false);
        table.getColumnModel().getColumn(0).setMinWidth(100);
        table.getColumnModel().getColumn(0).setMaxWidth(100);
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(1).setMinWidth(100);
        table.getColumnModel().getColumn(1).setMaxWidth(100);

        // The table spans both grid columns in row 1 and takes all extra space, while the two
        // buttons share row 2 beneath it.
        contentPanel.add(scrollPane, new GridBagConstraints(1, 1, 2, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(10, 2, 2, 2), 0, 0));

        // Closing only hides the dialog and leaves value as it was.
        getCloseButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                setVisible(false);
            }
        });

        btnOk = new JButton("Сопоставить");
        btnOk.setName("Button.Green");
        btnOk.setFont(buttonFont);
        btnOk.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Commits the cell still being edited so its text reaches the model. If the text
                // is invalid, the edit and the dialog stay open so the user can correct it.
                TableCellEditor editor = table.getCellEditor();
                if (editor != null && !editor.stopCellEditing())
                    return;
                int rowCount = table.getModel().getRowCount();
                List<String> res = new ArrayList<String>(rowCount);
                for (int i = 0; i < rowCount; i++) {
                    Object valueAt = table.getModel().getValueAt(i, 0);
                    // Every cell holds a String, so toString gives the shown text, and a row left
                    // empty adds an empty entry that keeps later numbers in their positions.
                    res.add(valueAt.toString());
                }
                value = Utils.join(res, ",");
                setVisible(false);
            }
        });
        contentPanel.add(btnOk, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 5, 2), 0, 0));

        btnCancel = new JButton("Отменить");
        btnCancel.setName("Button.Black");
        btnCancel.setFont(buttonFont);
        btnCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel hides without touching value, so the numbers confirmed earlier still seed
                // the next update.
                setVisible(false);
            }
        });
        contentPanel.add(btnCancel, new GridBagConstraints(2, 2, 1, 1, 1, 0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 5, 2), 0, 0));

        registerListeners();
    }

    /**
     * Removing all rows first keeps repeated calls from duplicating rows. Only the last path
     * component of each file goes to NameAnalyzer, while the rows themselves show file.toString().
     */
    public void update(List<File> files) {
        model.setRowCount(0);
        List<String> names = new ArrayList<String>(files.size());
        for (File file : files) {
            names.add(FilenameUtils.getName(file.getAbsolutePath()));
        }

        if (value != null) {
            // Reuses the numbers the user confirmed, matched to files by position, so a changed
            // file order moves numbers onto different files.
            List<String> series = Utils.split(value, ",", -1);
            bindSeries(files, series);
        } else {
            List<Integer> series = NameAnalyzer.getOrderOf(names);
            bindSeries(files, series);
        }
    }

    public String getValue() {
        return value;
    }

    private void reset() {
        value = null;
    }

    /**
     * Adds one row per file in list order, taking the number at the same index in series; missing
     * or null entries become empty text. For three files and series [2, null], the rows get "2",
     * "" and "": index 1 is null, and index 2 lies past the list's end. The video check runs
     * before the subtitle check, and a file that is neither gets an empty type.
     */
    private void bindSeries(List<File> files, List<?> series) {
        for (int index = 0; index < files.size(); index++) {
            String name = files.get(index).toString();
            String number = "";
            if (series.size() > index) {
                number = series.get(index) != null ? series.get(index).toString() : "";
            }
            if (Utils.isVideoFile(name)) {
                model.addRow(new Object[] { number, VIDEO_TYPE, name });
            } else if (Utils.isSubtitleFile(name)) {
                model.addRow(new Object[] { number, SUBTITLE_TYPE, name });
            } else {
                model.addRow(new Object[] { number, "", name });
            }
        }
    }

    /**
     * Fetches the dispatcher from the static application context, as this class has no injected
     * fields. Choosing a new file for new content clears value, so the next update falls back to
     * name analysis.
     */
    private void registerListeners() {
        EventDispatcher eventDispatcher = AplicationContextHolder.getBean(EventDispatcher.class);
        eventDispatcher.addListener(AddNewContentSelectFileEvent.class, new AppEventViewListener() {
            @Override
            public void handleAppEvent(AppEvent appEvent) {
                BindEpisodesWindow.this.reset();
            }
        });
    }
}
