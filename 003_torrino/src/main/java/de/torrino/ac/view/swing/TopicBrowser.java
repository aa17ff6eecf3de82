package de.torrino.ac.view.swing;

import de.torrino.ac.db.CaffDictResourceBundle;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Empty;
import de.torrino.generics.function.Function1;
import de.torrino.i18n.I18n;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.HyperlinkEvent;

/**
* <p>
* A simple topic browser.
* </p>
*/
public class TopicBrowser extends JPanel
{
    private static final long serialVersionUID = 822103957610366501L;

   @NotNull
    private final Function1<String,String> resolver;

   /**
    * Only pushed and cleared in this class. Its top is always the current topic, so an empty stack
    * means no topic has been shown yet.
    */
   @NotNull
    private final Stack<String> undoStack = new Stack<>();

   @NotNull
    private final JEditorPane editorPane;

   @NotNull
    private final JList<String> topicList;

   @NotNull
    private final List<TopicListener> topicListeners = new LinkedList<>();

    /**
    * Creates the topic browser.
    * The browser is initially empty.
    *
    * @param topics the known topics.
    * @param resolver the resolver that shall be used for {@link #setTopic(String)}.
    */
   public TopicBrowser(@NotNull final Collection<String> topics, @NotNull final Function1<String,String> resolver)
    {
        super(new BorderLayout());
        this.resolver = resolver;

        this.editorPane = new JEditorPane();
        this.add(new JScrollPane(editorPane), BorderLayout.CENTER);
        this.editorPane.setEditable(false);
        this.editorPane.setEditorKit(JEditorPane.createEditorKitForContentType("text/html"));
        // Following a link drops the first character of the link description and uses the rest as
        // topic ID, so descriptions need a one-character prefix. Links keep the history.
        this.editorPane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            {
                String link = e.getDescription();
                // skip the leading link marker
                setTopic(link.substring(1), false);
            }
        });

        // The list holds the topics as they were at construction; later changes to the collection
        // are not shown.
        this.topicList = new JList<>(topics.toArray(Empty.STRING_ARRAY));
        this.add(new JScrollPane(topicList), BorderLayout.WEST);
        this.topicList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // setTopic selects the topic in this list, which calls back into this listener; the
        // current-topic check in setTopic ends that re-entry.
        this.topicList.addListSelectionListener(e -> {
            String selected = topicList.getSelectedValue();
            if (selected != null)
            {
                setTopic(selected, false);
            }
        });
    }

    /**
    * Creates the topic browser and displays the given topic.
    *
    * @param topics the known topics.
    * @param resolver the resolver that shall be used for {@link #setTopic(String)}.
    * @param initialTopic the initial topic to be displayed
    * @see #TopicBrowser(java.util.Collection, de.torrino.generics.function.Function1)
    * @see #setTopic(java.lang.String)
    */
   public TopicBrowser(@NotNull final Collection<String> topics, @NotNull final Function1<String,String> resolver, @NotNull final String initialTopic)
    {
        this(topics, resolver);
        setTopic(initialTopic);
    }

    /**
    * Sets the topic to the given value.
    *
    * @param topic the topic ID.
    * @see #addTopicListener(de.torrino.ac.view.swing.TopicBrowser.TopicListener)
    */
    public void setTopic(@NotNull final String topic)
    {
        // A plain setTopic starts a new history with this topic as its only entry.
        setTopic(topic, true);
    }

    /**
    * Sets the topic to the given value.
    *
    * @param topic the topic ID.
    * @param resetHistory whether to clear the history stack before storing the topic
    * @see #setTopic(java.lang.String)
    * @see #addTopicListener(de.torrino.ac.view.swing.TopicBrowser.TopicListener)
    */
    public void setTopic(@NotNull final String topic, final boolean resetHistory)
    {
        // Setting the current topic again does nothing and does not clear the history either. This
        // check also stops the call coming back from the list selection listener, which
        // setSelectedValue below triggers.
        if (!undoStack.isEmpty() && topic.equals(undoStack.peek()))
        {
            return;
        }
        editorPane.setEditable(true);
        editorPane.setText(resolver.apply(topic));
        editorPane.setEditable(false);
        if (resetHistory)
        {
            undoStack.clear();
        }
        // Pushed before the list selection changes, so the re-entrant call already sees this topic
        // as current.
        undoStack.push(topic);
        topicList.setSelectedValue(topic, true);
        fireTopicChanged(topic);
    }

    /**
    * Returns the current topic ID.
    *
    * @return the current topic, or <code>null</code> if no topic has been set yet.
    * @see #setTopic(java.lang.String)
    * @see #addTopicListener(de.torrino.ac.view.swing.TopicBrowser.TopicListener)
    */
   @Nullable
    public String getTopic()
    {
        return undoStack.isEmpty() ? null : undoStack.peek();
    }

    /**
    * Adds the given listener.
    *
    * @param listener the listener to add
    * @see #setTopic(java.lang.String)
    * @see #removeTopicListener(de.torrino.ac.view.swing.TopicBrowser.TopicListener)
    */
    public void addTopicListener(@NotNull final TopicListener listener)
    {
        topicListeners.add(listener);
    }

    /**
    * Removes the given listener.
    *
    * @param listener the listener to remove
    * @see #setTopic(java.lang.String)
    * @see #addTopicListener(de.torrino.ac.view.swing.TopicBrowser.TopicListener)
    */
    public void removeTopicListener(@NotNull final TopicListener listener)
    {
        topicListeners.remove(listener);
    }

    private void fireTopicChanged(@NotNull final String newTopic)
    {
        // Listeners are called in the order they were added. Adding or removing a listener from
        // inside topicChanged may make the LinkedList iterator throw
        // ConcurrentModificationException.
        for (TopicListener topicListener : topicListeners)
        {
            topicListener.topicChanged(newTopic);
        }
    }

    /**
    * Main method, used for testing.
    *
    * @param args empty.
    */
    public static void main(String[] args)
    {
        I18n.addAppResourceBase("de.torrino.ac.db.CaffDictResourceBundle");
        final JFrame mc = new JFrame();
        TopicBrowser browser = new TopicBrowser(CaffDictResourceBundle.getKnownTopics(), CaffDictResourceBundle.HTMLIZER, "LAYER");
        // The listener is added after the initial topic was set, so the title for that topic is
        // set here directly.
        mc.setTitle(browser.getTopic());
        browser.addTopicListener(newTopic -> mc.setTitle(newTopic));

        final Container contentPane = mc.getContentPane();
        contentPane.add(browser);

        mc.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        mc.setSize(600, 600);
        mc.setVisible(true);
    }

    /**
    * <p>
    * The topic listener interface.
    * </p>
    * @see #addTopicListener(de.torrino.ac.view.swing.TopicBrowser.TopicListener)
    * @see #removeTopicListener(de.torrino.ac.view.swing.TopicBrowser.TopicListener)
    */
    public interface TopicListener
    {
        /**
         * This method is called whenever a new topic is set.
         * @param newTopic the new topic
         */
        void topicChanged(@NotNull String newTopic);
    }
}
