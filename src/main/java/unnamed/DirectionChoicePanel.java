/*
 * Wizard step offering two mutually exclusive options and recording the pick in the shared wizard
 * model. The constructor reads the stored user name once to decide which option onRefresh will
 * focus. It then lays out the hint text above the options and binds the Up and Down keys on both
 * buttons. isApplicable turns the selection into 1 or 0 through model.setUserChoice and can block
 * the step with a message. getOrder reports 1 or 0 from the current selection without touching the
 * model.
 */
package unnamed;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import lorlelin.webTop.client.apps.main.MainUserApp;

public class DirectionChoicePanel extends BasePanel {
    private AntialiasedLabel hintLabel;

    public ButtonGroup choiceGroup;

    /**
     * Both are built with choiceGroup, which keeps at most one of them selected.
     */
    public StyledRadioButton primaryOption, secondaryOption;

    /**
     * Set once in the constructor; it only steers which option onRefresh focuses.
     */
    private boolean hasStoredChoice = false;

    /**
     * Returns 1 only when primaryOption is selected, and 0 in every other case, including no
     * selection at all, so unlike isApplicable it cannot tell "secondary" from "nothing chosen".
     */
    public int getOrder() {
        if (primaryOption.isSelected()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Only focus moves here; the selection is left as it was.
     */
    public void onRefresh() {
        (hasStoredChoice ? primaryOption : secondaryOption).requestFocusInWindow();
    }

    /**
     * Enables only Next on the shared model, disables Back and Finish, and sets the heading text.
     */
    public void onLeave() {
        super.model.setBackEnabled(false);
        super.model.setNextEnabled(true);
        super.model.setFinishEnabled(false);
        setHeading(UiStrings.wizardPanelUserChoiceRegistration);
    }

    public DirectionChoicePanel(AppContext wizardModel, MainUserApp appUser) {
        super(wizardModel);
        // A saved user name means the user has signed in here before.
        String nameOrder = appUser.getUserProperties().getUserName(null);
        // A null name and an empty name (length 0) both give false.
        hasStoredChoice = nameOrder != null && nameOrder.length() > 0;
        this.hintLabel = new AntialiasedLabel(
                UiStrings.wizardPanelUserChoiceBlurb,
                UiTheme.fontSlot33, SwingConstants.LEFT,
                UiTheme.paletteSlot37);

        this.choiceGroup = new ButtonGroup();
        gridPanel.add(this.hintLabel);

        GridBagLayout gBag = new GridBagLayout();
        JPanel optionPanel = new JPanel(gBag);
        optionPanel.setOpaque(false);

        // Both buttons start with the default texts; the alliance check below may replace them.
        this.primaryOption = new StyledRadioButton(this.choiceGroup, UiStrings.wizardPanelUserChoiceYesRegistered, UiTheme.fontSlot33, UiTheme.paletteSlot37, false);
        this.secondaryOption = new StyledRadioButton(this.choiceGroup, UiStrings.wizardPanelUserChoiceNoRegistered, UiTheme.fontSlot33, UiTheme.paletteSlot37, false);

        IconLabel arrowLabel = new IconLabel(Icons.arrowIcon);
        String alliance = UiTheme.getAlliance();
        // The alliance code is compared with equals on the returned value, so getAlliance must not
        // return null here or this throws NullPointerException.
        if (alliance.equals("AWDNAS")) {
            primaryOption.setText(UiStrings.getString(UiStrings.wizardPanelUserChoiceYesRegisteredWdNas).toString());
            secondaryOption.setText(UiStrings.getString(UiStrings.wizardPanelUserChoiceNoRegisteredWdNas).toString());
        }

        this.primaryOption.setAntiAliased(true);
        this.secondaryOption.setAntiAliased(true);

        optionPanel.add(this.primaryOption);
        optionPanel.add(this.secondaryOption);
        optionPanel.add(arrowLabel);

        gBag.setConstraints(this.primaryOption, new GridConstraints(0, 1, 1, 1, 100, 0, new Insets(0, 0, 0, 0), 18, 0));
        // The arrow label gets an 11-pixel top inset, per the Insets order top, left, bottom,
        // right.
        gBag.setConstraints(arrowLabel, new GridConstraints(1, 1, 1, 1, 0, 0, new Insets(11, 0, 0, 0), 18, 0));
        gBag.setConstraints(this.secondaryOption, new GridConstraints(0, 2, 1, 1, 100, 0, new Insets(0, 0, 0, 0), 18, 0));

        this.gridLayout.setConstraints(this.hintLabel, new GridConstraints(0, 0, 1, 1, 100, 0, new Insets(10, 10, 20, 0), 18, 2));
        gridPanel.add(optionPanel);
        this.gridLayout.setConstraints(optionPanel, new GridConstraints(0, 1, 1, 1, 100, 100, new Insets(0, 30, 0, 0), 18, 0));

        // The bindings attach to both buttons, so these calls must stay after the buttons are
        // created.
        installUpArrowKey();
        installDownArrowKey();
    }

    /**
     * Binds Up on both buttons only while one of them has focus (WHEN_FOCUSED). The action moves
     * focus and selection to the other button, so with two options Up acts as a toggle rather than
     * a move upward.
     */
    public void installUpArrowKey() {
        String keyStr = "UP_ARROW_ACTION_KEY";
        KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false);
        this.primaryOption.getInputMap(JComponent.WHEN_FOCUSED).put(enterKey, keyStr);
        this.secondaryOption.getInputMap(JComponent.WHEN_FOCUSED).put(enterKey, keyStr);

        Action enterKeyAction = new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                // Tests focus ownership, not selection: if neither button owns focus when the
                // action fires, nothing changes.
                if (DirectionChoicePanel.this.secondaryOption.isFocusOwner()) {
                    DirectionChoicePanel.this.primaryOption.requestFocus();
                    DirectionChoicePanel.this.primaryOption.setSelected(true);
                } else if (DirectionChoicePanel.this.primaryOption.isFocusOwner()) {
                    DirectionChoicePanel.this.secondaryOption.requestFocus();
                    DirectionChoicePanel.this.secondaryOption.setSelected(true);
                }
            }
        };
        this.primaryOption.getActionMap().put(keyStr, enterKeyAction);
        this.secondaryOption.getActionMap().put(keyStr, enterKeyAction);
    }

    /**
     * Installs the same toggle as installUpArrowKey under its own action key, so Down also flips
     * focus and selection between the two buttons.
     */
    public void installDownArrowKey() {
        String downArrowStr = "DOWN_ARROW_ACTION_KEY";
        KeyStroke escKey = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false);
        this.primaryOption.getInputMap(JComponent.WHEN_FOCUSED).put(escKey, downArrowStr);
        this.secondaryOption.getInputMap(JComponent.WHEN_FOCUSED).put(escKey, downArrowStr);

        Action escKeyAction = new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                if (DirectionChoicePanel.this.secondaryOption.isFocusOwner()) {
                    DirectionChoicePanel.this.primaryOption.requestFocus();
                    DirectionChoicePanel.this.primaryOption.setSelected(true);
                } else if (DirectionChoicePanel.this.primaryOption.isFocusOwner()) {
                    DirectionChoicePanel.this.secondaryOption.requestFocus();
                    DirectionChoicePanel.this.secondaryOption.setSelected(true);
                }
            }
        };
        this.primaryOption.getActionMap().put(downArrowStr, escKeyAction);
        this.secondaryOption.getActionMap().put(downArrowStr, escKeyAction);
    }

    /**
     * Checks run in order. With no selection, a message is shown and false is returned without
     * writing the model. Otherwise the choice (1 primary, 0 secondary) is stored before the
     * alliance check, so the model keeps it even if that check then rejects the step.
     */
    public boolean isApplicable() {
        if (this.primaryOption.isSelected()) {
            super.model.setUserChoice(1);
        } else if (this.secondaryOption.isSelected()) {
            super.model.setUserChoice(0);
        } else {
            Dialogs.showMessage(this, UiStrings.wizardPanelUserChoiceNoSelection);
            return false;
        }
        String alliance = UiTheme.getAlliance();
        // For the two alliance codes tested here, only the primary option may proceed; the
        // secondary option shows a not-allowed message and returns false.
        boolean bAHCCalliance = alliance.equals("AHCC") || alliance.equals("AHCR");
        if (bAHCCalliance && this.secondaryOption.isSelected()) {
            Dialogs.showMessage(this, UiStrings.wizardPanelUserChoiceRegistrationNotAllowed);
            return false;
        }
        // Passing both checks still defers to BasePanel's own isApplicable for the final answer.
        return super.isApplicable();
    }
}
