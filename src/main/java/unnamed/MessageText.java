package unnamed;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.Session;

/**
 * The message text object
 */
public class MessageText {
    private int id;
    private String key;
    private String text;
    private String title;
    private String comment;
    private MessageGroup group;

    public static final String MESSAGE_TEXT_ID_PARAM = "MessageTextID";
    public static Class messageTextBeanClass;

    public MessageText() {
        super();
    }

    /**
     * @return Returns the id.
     */
    public int getId() {
        return id;
    }

    /**
     * @param id The id to set.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return Returns the key.
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key The key to set.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @return Returns the text.
     */
    public String getText() {
        return text;
    }

    /**
     * @param text The text to set.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return Returns the title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title The title to set.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return Returns the comment.
     */
    public String getComment() {
        return comment;
    }

    /**
     * @param comment The comment to set.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * @return Returns the group.
     */
    public MessageGroup getGroup() {
        return group;
    }

    /**
     * @param group The group to set.
     */
    public void setGroup(MessageGroup group) {
        this.group = group;
    }

    /**
     * Reads the message text id from the request parameter.
     */
    public static int getMessageTextId(HttpServletRequest request) {
        // A missing parameter makes parseInt throw NumberFormatException, and so does a
        // non-numeric one; neither is caught here.
        return Integer.parseInt(request.getParameter(MESSAGE_TEXT_ID_PARAM));
    }

    /**
     * Loads the message text whose id is given in the request.
     */
    public static MessageText loadFromRequest(HttpServletRequest request, Session session) {
        int id = getMessageTextId(request);
        // The Hibernate entity class is looked up by name once and cached in a static field. Two
        // threads can both load it, which is harmless because they get the same class. Session.get
        // returns null when no row has that id.
        return (MessageText) session.get((messageTextBeanClass == null ?
                (messageTextBeanClass = MessageText.loadClassByName("unnamed.MessageText")) :
                messageTextBeanClass), new Integer(id));
    }

    public static Class loadClassByName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing bean class surfaces as NoClassDefFoundError with the original exception as
            // its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
