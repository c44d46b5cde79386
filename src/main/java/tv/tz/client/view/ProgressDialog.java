/*
 * Shows the parent dialog's question above a 0–100 progress bar and keeps its answer buttons
 * disabled while work runs. Progress arrives as ProgressDialogUpdateEvent through the
 * EventDispatcher. When an update reports 100 with no further subtask, the dialog shows the final
 * text, re-enables the buttons and schedules an automatic hide through ClientTimer. The pending
 * hide is stored in taskCloseDialog and cancelled whenever the dialog is hidden. dispose
 * unregisters the listener.
 */
package tv.tz.client.view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.concurrent.ScheduledFuture;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import tv.tz.catalog.client.ClientTimer;
import tv.tz.catalog.client.ClientTimerTask;
import tv.tz.client.event.AppEvent;
import tv.tz.client.event.AppEventViewListener;
import tv.tz.client.event.EventDispatcher;
import tv.tz.client.event.ProgressDialogUpdateEvent;

public class ProgressDialog extends SimpleDialog {
    private static final long serialVersionUID = 6426740500288603912L;
    protected final EventDispatcher eventDispatcher;
    protected JProgressBar progressBar;
    private ClientTimer timer;
    private ScheduledFuture<?> taskCloseDialog;
    private AppEventViewListener progressListener;

    public ProgressDialog(final Window parent, final int width, final int height, final String demand,
            final ClientTimer timer, TypeAnswerButton type1, TypeAnswerButton type2, TypeAnswerButton type3,
            DialogListener listener, EventDispatcher eventDispatcher) {

        super(parent, "Подождите", width, height, demand, demand, type1, type2, type3, listener, false);
        this.eventDispatcher = eventDispatcher;
        this.timer = timer;
        progressBar = new JProgressBar();
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setFont(PTSansFont.REGULAR.getFont(12));
        progressBar.setStringPainted(true);
        // The bar is 40 pixels narrower than the dialog. A 400-wide dialog gives a 360×34 bar.
        Dimension dim = new Dimension(getWidth() - 40, 34);
        progressBar.setPreferredSize(dim);
        progressBar.setFont(PTSansFont.REGULAR.getFont(13));
        // The listener is registered last, so updates can only arrive once the bar, question and
        // buttons are already laid out.
        paintProgressBar();
        registerListeners();
    }

    /**
     * Replaces any earlier rest panel with a three-row layout: question, bar, buttons. The text is
     * wrapped in html tags so it renders as HTML in a box sized from the dialog. A 400×250 dialog
     * gives a 370×120 box.
     */
    protected void paintProgressBar() {
        removeRestPanel();
        JPanel panelPrg = new JPanel();
        panelPrg.setLayout(new GridBagLayout());
        StringBuilder textQuestion = new StringBuilder("<html><body>");
        textQuestion.append(textAction);
        textQuestion.append("</body></html>");
        question.setText(textQuestion.toString());
        question.setPreferredSize(new Dimension(getWidth() - 30, getHeight() - 130));
        // Every child of buttons is cast to MyButton. Any other component type there would throw
        // ClassCastException.
        for (int i = 0, length = buttons.getComponentCount(); i < length; i++) {
            ((MyButton) buttons.getComponent(i)).setEnabled(false);
        }
        panelPrg.add(question, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
        panelPrg.add(progressBar, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.LAST_LINE_START,
                GridBagConstraints.HORIZONTAL, new Insets(10, 15, 0, 15), 0, 0));
        panelPrg.add(buttons, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.LAST_LINE_END,
                GridBagConstraints.HORIZONTAL, new Insets(10, 15, 10, 5), 0, 0));
        setRestPanel(panelPrg);
        repaint();
    }

    private void updateProgressBar(int value, String textAction, boolean isMoreSubTask) {

        progressBar.setValue(value);
        // Completion needs both conditions. A value of 100 with isMoreSubTask true only fills the
        // bar, and the buttons stay disabled. The final text is set without the html wrapper used
        // in paintProgressBar.
        if (value == 100 && !isMoreSubTask) {
            question.setText(textAction);
            for (int i = 0, length = buttons.getComponentCount(); i < length; i++) {
                ((MyButton) buttons.getComponent(i)).setEnabled(true);
            }
            closeProgessDialog();
        }
        validate();
        repaint();
    }

    protected void registerListeners() {

        progressListener = new AppEventViewListener() {

            @Override
            public void handleAppEvent(AppEvent appEvent) {

                // The cast holds because the listener is registered below only for
                // ProgressDialogUpdateEvent.
                ProgressDialogUpdateEvent progressDialogUpdateEvent = (ProgressDialogUpdateEvent) appEvent;
                int value = progressDialogUpdateEvent.getValue();
                String textAction = progressDialogUpdateEvent.getText();
                updateProgressBar(value, textAction, progressDialogUpdateEvent.isSubTask());
            }
        };
        eventDispatcher.addListener(ProgressDialogUpdateEvent.class, progressListener);
    }

    /**
     * A disposed dialog stops listening, so it no longer reacts to progress events.
     */
    @Override
    public void dispose() {
        // The listener is removed before the window is released, so later progress events stop
        // reaching this dialog.
        eventDispatcher.removeListener(ProgressDialogUpdateEvent.class, progressListener);
        super.dispose();
    }

    /**
     * Visibility changes are queued on the Swing event thread, so this returns before the dialog
     * actually shows or hides.
     */
    @Override
    public void setVisible(final boolean b) {

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                // A pending auto-close is cancelled before hiding, so a leftover timer cannot hide
                // the dialog after it is shown again.
                if (!b) {
                    cancelCloseTask();
                }
                ProgressDialog.super.setVisible(b);
            }
        });
    }

    public void closeProgessDialog() {
        // The delay passed to the timer is 10000. The task calls the superclass setVisible
        // directly, bypassing this class's override and its cancelCloseTask step. It then clears
        // its own reference.
        taskCloseDialog = timer.schedule(new ClientTimerTask() {

            @Override
            protected void execute() {
                ProgressDialog.super.setVisible(false);
                taskCloseDialog = null;
            }
        }, 10000);
    }

    public void cancelCloseTask() {
        // With no pending task, the null dereference is caught and ignored, so callers need not
        // check first. cancel(true) may also interrupt a task that is already running.
        try {
            taskCloseDialog.cancel(true);
        } catch (Exception e) {}
        taskCloseDialog = null;
    }
}
