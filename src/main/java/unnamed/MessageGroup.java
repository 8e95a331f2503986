package unnamed;

import java.util.Iterator;
import java.util.Set;

public class MessageGroup {
    private int id;
    private String name;
    private int sortOrder;
    private String keywords;
    private MessageSetBean category;
    private Set messages;

    public MessageGroup() {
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
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return Returns the sortOrder.
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * @param sortOrder The sortOrder to set.
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * @return Returns the keywords.
     */
    public String getKeywords() {
        return keywords;
    }

    /**
     * @param keywords The keywords to set.
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * @return Returns the category.
     */
    public MessageSetBean getCategory() {
        return category;
    }

    /**
     * @return Returns the messages.
     */
    public Set getMessages() {
        return messages;
    }

    /**
     * @param messages The messages to set.
     */
    public void setMessages(Set messages) {
        this.messages = messages;
    }

    /**
     * @param category The category to set.
     */
    public void setCategory(MessageSetBean category) {
        this.category = category;
    }

    /**
     * Returns the first two characters of the key, or the key itself if shorter.
     */
    private static String prefixOf(String key) {
        String pre = null;
        if (key != null) {
            if (key.length() < 2) {
                pre = key;
            } else {
                pre = key.substring(0, 2);
            }
        }
        return pre;
    }

    /**
     * true if the keywords contain the given text
     */
    public boolean keywordsContain(String s) {
        // Plain substring match, case-sensitive, so "art" matches the keyword "cart".
        if (hasKeywords() && getKeywords().indexOf(s) > -1) {
            return true;
        }
        return false;
    }

    /**
     * true if keywords are set
     */
    public boolean hasKeywords() {
        if (StringUtil.isBlank(getKeywords())) {
            return false;
        }
        return true;
    }

    /**
     * Finds the message for a key: exact match, then prefix match, then the default message.
     */
    public MessageText findMessageByKey(String key) {
        // Three passes in order of priority. Within a pass, the first hit in the Set's iteration
        // order wins, so with several candidates the result depends on the Set implementation. A
        // null message set throws.
        Set messages = getMessages();

        // Pass 1: Look for a perfect match
        for (Iterator i = messages.iterator(); i.hasNext();) {
            MessageText msg = (MessageText) i.next();
            // A null key matches only in pass 3.
            if (msg.getKey() != null && msg.getKey().equalsIgnoreCase(key)) {
                return msg;
            }
        }

        // Pass 2: Look for prefix match
        String prefix = prefixOf(key);
        for (Iterator i = messages.iterator(); i.hasNext();) {
            MessageText msg = (MessageText) i.next();
            String msgPrefix = prefixOf(msg.getKey());
            if (msgPrefix != null && msgPrefix.equalsIgnoreCase(prefix)) {
                return msg;
            }
        }

        // Pass 3: Look message with no key or a key of "default"
        for (Iterator i = messages.iterator(); i.hasNext();) {
            MessageText msg = (MessageText) i.next();
            String msgkey = msg.getKey();
            // An empty or "default" key acts as the fallback message for the group.
            if (msgkey == null || msgkey.length() == 0 || msgkey.equalsIgnoreCase("default")) {
                return msg;
            }
        }

        // Give Up.
        return null;
    }

}
