/*
 * Drives the Bulldoze game through the key, mouse and choice handlers it exposes, then checks its
 * board array, bulldozer position, drawn image and calls to the host. Each test fills params, and
 * start() then builds the applet with this object as its stub and context and runs init. Every
 * later input goes through onEdt, which returns only after the event thread has handled the input
 * and the repaints it asked for. Sound, page and status requests land in the played, shown and
 * status lists, and private state is read by reflection, so tests can assert on both without a
 * real host.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.event.PaintEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.*;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;

/**
 * Starts Bulldoze as its host does, in a Frame with init(), and drives it on the event thread
 * through its own entry points. This class plays the host's AppletStub and AppletContext.
 */
public class BulldozeTest implements AppletStub, AppletContext {

    /**
     * Arrow-key sequences that, fed through keys(), win level 8 and level 10 from their starting
     * layouts; the winning tests depend on them letter for letter.
     */
    static final String LEVEL_8 = "RDRDRDDLLRRUULDLDRUUULDDUUUURDDDD";
    static final String LEVEL_10 =
            "DDDLDDLLULUURUULDDDDRDLLLRRUULDRDLRRRRUUULLULDDDLDRUUURRRRUULDRDLLLULDDDUUULDDD";

    /**
     * Returned by getParameter; tests must fill it before start(), because init reads it, as the
     * size test shows.
     */
    final Map<String, String> params = new HashMap<>();
    /**
     * Record, in order, the file names of clips played and the texts sent to showStatus.
     */
    final List<String> played = new ArrayList<>(), status = new ArrayList<>();
    final List<URL> shown = new ArrayList<>();
    Frame frame;
    Bulldoze applet;

    void start() throws Exception {
        applet = new Bulldoze();
        // The stub must be set before init so that getParameter and getAppletContext reach this
        // class.
        applet.setStub(this);
        frame = new Frame();
        frame.add(applet);
        // pack makes the frame and applet displayable without showing the window.
        frame.pack();
        // init runs on the event thread, and onEdt waits for its repaints, so the first board is
        // drawn before a test reads m_img.
        onEdt(applet::init);
    }

    @After
    public void close() {
        // frame stays null if start() fails before creating it.
        if (frame != null)
            frame.dispose();
    }

    /**
     * Runs r on the event thread, then waits for the repaints it asked for: they run before an
     * event of their low priority that is posted after them.
     */
    void onEdt(Runnable r) throws Exception {
        // invokeAndWait rethrows an exception from r wrapped in InvocationTargetException, so a
        // failing handler fails the test.
        EventQueue.invokeAndWait(r);
        CountDownLatch painted = new CountDownLatch(1);
        // Events with the UPDATE id go to the queue's low-priority level, behind repaints already
        // waiting there; the source is the latch, not a component, so the queue does not merge
        // this marker into them.
        class AfterPaint extends AWTEvent implements ActiveEvent {
            AfterPaint() {
                super(painted, PaintEvent.UPDATE);
            }

            public void dispatch() {
                // The event queue calls this on the event thread when the marker's turn comes,
                // releasing the await below.
                painted.countDown();
            }
        }
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new AfterPaint());
        painted.await();
    }

    void key(int nKey) throws Exception {
        // Builds a KEY_ACTION event carrying the key code and hands it to keyDown, as the 1.0
        // event model delivers arrow and function keys.
        onEdt(() -> applet.keyDown(new Event(applet, 0, Event.KEY_ACTION, 0, 0, nKey, 0), nKey));
    }

    /** U, D, L and R are the arrow keys. */
    void keys(String moves) throws Exception {
        // Each letter's index in "UDLR" picks the matching Event key; any other letter gives index
        // -1 and an ArrayIndexOutOfBoundsException.
        for (char c : moves.toCharArray())
            key(new int[] {Event.UP, Event.DOWN, Event.LEFT, Event.RIGHT}["UDLR".indexOf(c)]);
    }

    void pick(int index) throws Exception {
        onEdt(() -> {
            // select alone fires no event, so action is called directly with an ACTION_EVENT from
            // the Choice; indexes are zero-based, so pick(7) chooses Level 8.
            applet.choiceLevel.select(index);
            applet.action(new Event(applet.choiceLevel, Event.ACTION_EVENT, null), null);
        });
    }

    void click(int clickCount) throws Exception {
        Event evt = new Event(applet, 0, Event.MOUSE_DOWN, 5, 5, 0, 0);
        // clickCount is what separates a single click from a double click.
        evt.clickCount = clickCount;
        onEdt(() -> applet.mouseDown(evt, 5, 5));
    }

    Object field(String name) throws Exception {
        Field f = Bulldoze.class.getDeclaredField(name);
        // The fields read are not public; setAccessible lifts the access check.
        f.setAccessible(true);
        return f.get(applet);
    }

    int[][] cells() throws Exception {
        // Indexed [x][y]: after DLL from (7,4) the bulldozer is at (5,5), and the stone it pushed
        // sits in cells()[4][5].
        return (int[][]) field("a_iCell");
    }

    void assertAt(int x, int y) throws Exception {
        Machine m = (Machine) field("machine1");
        // Comparing joined strings makes a failure print both positions as x,y.
        assertEquals(x + "," + y, m.x + "," + m.y);
    }

    /** True when the applet drew this line of its message: drawing it again changes no pixel. */
    boolean shows(String line, int row) throws Exception {
        BufferedImage img = (BufferedImage) field("m_img");
        // copyData(null) gives the copy its own raster, so drawing on it leaves m_img unchanged.
        BufferedImage again = new BufferedImage(img.getColorModel(), img.copyData(null), false, null);
        Graphics g = again.getGraphics();
        g.setColor(Color.blue);
        g.setFont((Font) field("font"));
        // x is 32 and the baseline is 32 times row, so row 3 lands at y 96.
        g.drawString(line, 32, 32 * row);
        int w = img.getWidth(), h = img.getHeight();
        return Arrays.equals(img.getRGB(0, 0, w, h, null, 0, w), again.getRGB(0, 0, w, h, null, 0, w));
    }

    @Test
    public void startBuildsLevelOneAndTheList() throws Exception {
        start();
        // Level one is 9 cells across and 10 down.
        assertEquals(9, cells().length);
        assertEquals(10, cells()[0].length);
        assertAt(7, 4);
        int bulldozer = ImageIO.read(new File("images/bull_d.gif")).getRGB(0, 0);
        // Tiles are 32 pixels, so the centre of cell (7,4) is at (240,144); it must match the
        // top-left pixel of the down-facing bulldozer image.
        assertEquals(bulldozer, ((BufferedImage) field("m_img")).getRGB(7 * 32 + 16, 4 * 32 + 16));
        assertEquals("Your level :", ((Label) applet.m_panel.getComponent(0)).getText().trim());
        assertEquals(10, applet.choiceLevel.getItemCount());
        assertEquals("Level 1", applet.choiceLevel.getItem(0));
        assertEquals("Level 10", applet.choiceLevel.getItem(9));
        assertEquals("Ariel", applet.m_font);
        assertEquals(14, applet.m_size);
    }

    @Test
    public void arrowsMoveAndPush() throws Exception {
        start();
        keys("DLL");
        assertAt(5, 5);
        assertEquals(0, cells()[5][5]);
        assertEquals(10, cells()[4][5]);
        assertEquals(-1, cells()[6][5]);
        // A push that lands the stone on no target plays no sound.
        assertTrue(played.isEmpty());
    }

    @Test
    public void deleteAndBackspaceUndo() throws Exception {
        start();
        keys("DLL");
        // DELETE takes back the last step and the push with it; BACK_SPACE then takes back the
        // step before.
        key(Event.DELETE);
        assertAt(6, 5);
        assertEquals(10, cells()[5][5]);
        assertEquals(0, cells()[4][5]);
        key(Event.BACK_SPACE);
        assertAt(7, 5);
    }

    @Test
    public void f2RestartsTheLevel() throws Exception {
        start();
        keys("DLL");
        // F2 rebuilds level one from its start, stone included.
        key(Event.F2);
        assertAt(7, 4);
        assertEquals(10, cells()[5][5]);
        assertEquals(0, cells()[4][5]);
    }

    @Test
    public void pickingALevelBuildsIt() throws Exception {
        start();
        pick(2);
        assertEquals(8, cells().length);
        assertAt(1, 1);
    }

    @Test
    public void winningShowsTheMessageAndEnterGoesOn() throws Exception {
        start();
        pick(7);
        keys(LEVEL_8);
        assertEquals("win.au", played.get(played.size() - 1));
        // Row 3 holds the result line and row 5 the prompt.
        assertTrue(shows(" You have passed the level 8", 3));
        assertTrue(shows(" Press <Return> to continue...", 5));
        // A single click and an arrow key after the win must neither replay win.au nor clear the
        // message; only ENTER moves on, to list index 8.
        click(1);
        keys("L");
        assertEquals(1, Collections.frequency(played, "win.au"));
        assertTrue(shows(" You have passed the level 8", 3));
        key(Event.ENTER);
        assertEquals(8, applet.choiceLevel.getSelectedIndex());
        assertAt(5, 5);
        assertFalse(shows(" You have passed the level 8", 3));
    }

    @Test
    public void doubleClickShowsTheSite() throws Exception {
        start();
        click(1);
        assertTrue(shown.isEmpty());
        click(2);
        // Only the double click opens the page.
        assertEquals(Arrays.asList(new URL("http://www.game-author.example")), shown);
    }

    @Test
    public void clickOnBySamShowsMail() throws Exception {
        start();
        // The fourth component of m_panel is a container whose first label opens a mail URL when
        // clicked.
        Container mail = (Container) applet.m_panel.getComponent(3);
        Label label = (Label) mail.getComponent(0);
        assertEquals("by  Sam", label.getText().trim());
        onEdt(() -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        assertEquals(Arrays.asList(new URL("mailto:author@mail.example")), shown);
    }

    @Test
    public void russianForAnyLangButEng() throws Exception {
        // Any lang but ENG, here DE, gives the Russian texts.
        params.put("lang", "DE");
        start();
        assertEquals("Уровень игры :", ((Label) applet.m_panel.getComponent(0)).getText().trim());
        assertEquals("Уровень 10", applet.choiceLevel.getItem(9));
    }

    // The rules the jobs rest on.

    @Test
    public void pushBlockedByWallOrSecondStoneOnlyTurns() throws Exception {
        start();
        // A move into a wall only turns the bulldozer, switching its image to img_bull_r.
        keys("R");
        assertAt(7, 4);
        assertSame(Bulldoze.img_bull_r, ((Machine) field("machine1")).img);
        pick(1);
        // On level 2 a second stone blocks the push: both stones stay, and m_vMoves holds a single
        // entry.
        keys("DR");
        assertAt(2, 3);
        assertEquals(10, cells()[3][3]);
        assertEquals(10, cells()[4][3]);
        assertTrue(((Vector<?>) field("m_vMoves")).size() == 1);
        pick(2);
        // On level 3 blocked steps leave the bulldozer in place, so these eight keys end at (1,6).
        keys("ULDDDDDD");
        assertAt(1, 6);
    }

    @Test
    public void stoneOffATargetLeavesItAndLandingOnOnePlays() throws Exception {
        start();
        pick(4);
        // The stone leaves a target, which reads -1 again, and lands on another, stored as -10;
        // only that landing plays move.au.
        keys("RRR");
        assertAt(7, 2);
        assertEquals(-1, cells()[7][2]);
        assertEquals(-10, cells()[8][2]);
        assertEquals(Arrays.asList("move.au"), played);
    }

    @Test
    public void undoListIsEmptyAtStartAfterF2AndAfterAPick() throws Exception {
        start();
        // With an empty undo list, DELETE and BACK_SPACE leave the bulldozer where it is.
        key(Event.DELETE);
        assertAt(7, 4);
        keys("DL");
        key(Event.F2);
        key(Event.DELETE);
        assertAt(7, 4);
        keys("DL");
        pick(0);
        key(Event.BACK_SPACE);
        assertAt(7, 4);
    }

    @Test
    public void winningLevelTenEndsTheGame() throws Exception {
        start();
        pick(9);
        keys(LEVEL_10);
        assertTrue(shows(" You have passed the level 10", 3));
        assertTrue(shows("  G A M E   I S   O V E R . . .", 5));
        key(Event.ENTER);
        // After the last level, ENTER wraps round to Level 1.
        assertEquals(0, applet.choiceLevel.getSelectedIndex());
        assertAt(7, 4);
    }

    @Test
    public void sizeBelowFourteenIsRaised() throws Exception {
        params.put("size", "10");
        start();
        assertEquals(14, applet.m_size);
    }

    @Test
    public void unparsableUrlIsReportedAndNotFollowed() throws Exception {
        params.put("URL", "nosuch:site");
        start();
        // The parse failure goes to showStatus, and the later double click opens nothing.
        assertTrue(status.get(0).startsWith("Animator: Parse error: java.net.MalformedURLException"));
        click(2);
        assertTrue(shown.isEmpty());
    }

    // The host's part.

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        try {
            // The working directory, with a trailing slash because it is a directory, so relative
            // names such as images/bull_d.gif resolve against it as they do in the tests.
            return new File("").toURI().toURL();
        } catch (Exception e) {
            // Wraps the checked MalformedURLException, which this interface method cannot declare.
            throw new RuntimeException(e);
        }
    }

    public URL getCodeBase() {
        return getDocumentBase();
    }

    public String getParameter(String name) {
        // null for any name a test did not put.
        return params.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    public AudioClip getAudioClip(URL url) {
        // Keeps only the file name, such as win.au, which is what the tests compare.
        String name = new File(url.getPath()).getName();
        return new AudioClip() {
            public void play() {
                // A clip is recorded only when played, not when fetched.
                played.add(name);
            }

            public void loop() {
            }

            public void stop() {
            }
        };
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public java.applet.Applet getApplet(String name) {
        return null;
    }

    public Enumeration<java.applet.Applet> getApplets() {
        return null;
    }

    public void showDocument(URL url) {
        shown.add(url);
    }

    public void showDocument(URL url, String target) {
        // The target is ignored; both forms record only the URL.
        shown.add(url);
    }

    public void showStatus(String text) {
        status.add(text);
    }

    public void setStream(String key, java.io.InputStream stream) {
    }

    public java.io.InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return null;
    }
}
