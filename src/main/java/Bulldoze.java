/*
 * A grid puzzle applet in which a machine pushes stones onto target cells, one level after
 * another. init loads images and sounds, reads the applet parameters, builds the first level with
 * initLevel and renders it with preparePaint into an offscreen image that paint copies to the
 * screen. keyDown changes the shared cell grid and pushes move records that undoMove pops. repaint
 * then leads to update, which runs a pending restart, clears the screen when asked and, on a win,
 * moves on to the next level. A level picked in the choice box goes through action, which rebuilds
 * the grid the same way.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * All game state lives in instance fields. The grid a_iCell is indexed [x][y], and each cell holds
 * a code: 0 empty, 1 or 2 a blocking wall, -1 target, 10 stone, -10 stone on a target.
 */
public class Bulldoze extends Applet {

    /**
     * Folder resolved against the document or code base; the sound files are loaded from it as
     * well as the images.
     */
    protected final static String IMG_PATH = "images/";
    /**
     * Images.
     */
    protected static Image img_bull_d, img_bull_u, img_bull_l, img_bull_r;
    /**
     * Tile images drawn by setCellImg, one per cell code, so a new code needs an image here and a
     * case there.
     */
    private Image img_stone, img_object, img_hit, img_bord1, img_bord2, img_empty;

    /**
     * Font name from the font parameter, used only to build font in init.
     */
    public String m_font;
    /**
     * Font size in points, never below 14 once init has run.
     */
    public int m_size;
    /**
     * Cells of game field.
     */
    private int a_iCell[][];
    /**
     * Moving rectangle.
     */
    private ActiveRect activeRect1;
    /**
     * It's a bulldozer.
     */
    private Machine machine1;
    /**
     * m_iCellSize is the pixel side of one square cell, 32; m_iLevel runs from 1 to m_iLevelMax,
     * which initLevel sets to 10 on every call.
     */
    private int m_iKey, m_iCellSize, m_iLevel, m_iLevelMax;
    /**
     * Undo history: each element is an int[3][3] move record built in keyDown, pushed only for
     * moves that happen and emptied by initLevel.
     */
    private Vector m_vMoves;
    /**
     * The Image we will draw into.
     */
    private Image m_img;
    /**
     * The Graphics we will draw to.
     */
    private Graphics m_g;
    /**
     * Set by F2 and consumed by update, which rebuilds the current level on its next pass; the
     * rebuild also empties the undo history.
     */
    private boolean m_IsRestartLevel;
    /**
     * Names of the applet parameters read in init and listed by getParameterInfo.
     */
    final String PARAM_URL = "URL";
    final String PARAM_font = "font";
    final String PARAM_size = "size";
    final String PARAM_lang = "lang";
    /**
     * Bold font built from m_font and m_size, used for the win message.
     */
    private Font font;
    /**
     * Holds either the parameter value when it is exactly ENG or the literal RUS for any other
     * value; since RUS is always the same interned literal, the == comparisons with "RUS"
     * elsewhere select Russian text reliably.
     */
    private String m_sLang;
    /**
     * isWinLevel is true while the congratulations screen is shown; isClearScreen asks update to
     * wipe the whole applet area, needed when the next field is smaller than the last.
     */
    private boolean isWinLevel, isClearScreen;

    /**
     * Returns a name, type and description for each of the four parameters, in the triple form
     * Applet.getParameterInfo uses.
     */
    public String[][] getParameterInfo() {
        String[][] info =
                {
                        {PARAM_URL, "String", " URL to developer site"},
                        {PARAM_font, "String", "Font to use"},
                        {PARAM_size, "int", "Font size [pts]"},
                        {PARAM_lang, "String", "Language of message [ENG/RUS]"},
                };
        return info;
    }

    public void init() {
        // Set first because initLevel sizes the offscreen image from it.
        m_iCellSize = 32;
        /**
         * Initiate.
         */
        m_vMoves = new Vector();
        // getImage returns at once and loads in the background, which is why the MediaTracker
        // below waits; images resolve against the document base, the sounds against the code base.
        img_bord2 = getImage(getDocumentBase(), IMG_PATH + "border2.gif");
        img_bord1 = getImage(getDocumentBase(), IMG_PATH + "border1.gif");
        img_object = getImage(getDocumentBase(), IMG_PATH + "object.gif");
        img_hit = getImage(getDocumentBase(), IMG_PATH + "stone_hit.gif");
        img_stone = getImage(getDocumentBase(), IMG_PATH + "stone.gif");
        img_empty = getImage(getDocumentBase(), IMG_PATH + "empty.gif");
        img_bull_l = getImage(getDocumentBase(), IMG_PATH + "bull_l.gif");
        img_bull_r = getImage(getDocumentBase(), IMG_PATH + "bull_r.gif");
        img_bull_u = getImage(getDocumentBase(), IMG_PATH + "bull_u.gif");
        img_bull_d = getImage(getDocumentBase(), IMG_PATH + "bull_d.gif");
        moveSound = getAudioClip(getCodeBase(), IMG_PATH + "move.au");
        winSound = getAudioClip(getCodeBase(), IMG_PATH + "win.au");
        // Wait for an image to load.
        MediaTracker mt = new MediaTracker(this);
        // All images share tracker id 0, so one waitForAll covers them; the sounds are not
        // tracked.
        mt.addImage(img_bord1, 0);
        mt.addImage(img_bord2, 0);
        mt.addImage(img_object, 0);
        mt.addImage(img_hit, 0);
        mt.addImage(img_stone, 0);
        mt.addImage(img_empty, 0);
        mt.addImage(img_bull_r, 0);
        mt.addImage(img_bull_l, 0);
        mt.addImage(img_bull_u, 0);
        mt.addImage(img_bull_d, 0);
        // Blocks init until every image has loaded or failed; an interrupt just ends the wait
        // early.
        try {
            mt.waitForAll();
        } catch (InterruptedException e) {
        }
        // initLevel must run here, before the choice box is filled, because it sets m_iLevelMax
        // and creates the offscreen image that preparePaint draws into.
        m_iLevel = 1;
        initLevel();
        String s_URL;
        if ((s_URL = getParameter(PARAM_URL)) == null)
            s_URL = "http://www.game-author.example";
        if ((m_font = getParameter(PARAM_font)) == null)
            m_font = "Ariel";
        String sTemp;
        // A size below 14 is raised to 14; a value that is not an integer makes Integer.parseInt
        // throw NumberFormatException out of init.
        if ((sTemp = getParameter(PARAM_size)) == null)
            m_size = 14;
        else {
            m_size = Integer.parseInt(sTemp);
            if (m_size < 14)
                m_size = 14;
        }
        font = new Font(m_font, Font.BOLD, m_size);
        if ((m_sLang = getParameter(PARAM_lang)) == null)
            m_sLang = "ENG";
        else if (!m_sLang.equals("ENG"))
            m_sLang = "RUS";
        // Set up the applet.
        setBackground(Color.white);
        // The field is painted straight onto the applet, so only the control panel goes into the
        // layout, at the bottom.
        setLayout(new java.awt.BorderLayout());
        m_panel = new Panel();
        m_panel.setLayout(new java.awt.BorderLayout());
        m_panel.add("West", m_labelLevel = new Label(
                m_sLang == "RUS" ? "   Уровень игры : " : "       Your level : "));
        m_panel.add("East", m_labelLevel = new Label("                                       "));
        // Item i of the choice box stands for level i + 1; action and keyDown rely on this index
        // mapping.
        m_panel.add("Center", choiceLevel = new Choice());
        for (int i = 1; i <= m_iLevelMax; i++)
            choiceLevel.addItem(((m_sLang == "RUS") ? "Уровень " : "Level ").concat(String.valueOf(i)));
        // MailPanel receives the applet itself; what it does lies in that class.
        MailPanel mail_panel = new MailPanel(this);
        m_panel.add("South", mail_panel);
        add("South", m_panel);
        // Set up the hyper link.
        try {
            // Resolved against the document base, so a relative URL parameter also works.
            hrefURL = new URL(getDocumentBase(), s_URL);
        } catch (MalformedURLException e) {
            showParseError(e);
        }
        // Renders the first level into the offscreen image so the first paint has something to
        // copy.
        preparePaint();
    }

    /**
     * Stays null when the URL is malformed; mouseDown then ignores double-clicks.
     */
    URL hrefURL = null;
    /**
     * moveSound plays when a pushed stone lands on a target, winSound when a level is finished.
     */
    AudioClip moveSound, winSound;
    Panel m_panel;
    Choice choiceLevel;
    Label m_labelLevel;

    /**
     * Any event from a Choice is taken as a level pick: the 0-based index plus one becomes the
     * level, the grid is rebuilt and a full clear is requested because the new field may be
     * smaller. Every event returns true, marking it handled.
     */
    public boolean action(Event evt, Object arg) {
        if (evt.target instanceof Choice) {
            m_iLevel = choiceLevel.getSelectedIndex() + 1;
            isClearScreen = true;
            initLevel();
            repaint();
        }
        return true;
    }

    /**
     * Copies the offscreen image to the top-left corner; while no image exists nothing is drawn.
     */
    public void paint(Graphics g) {
        if (m_img != null)
            g.drawImage(m_img, 0, 0, this);
    }

    /**
     * Overrides the default update, which would first clear the whole area, so each repaint just
     * overwrites the buffered field; a clear happens only when isClearScreen asks for it.
     */
    public void update(Graphics g) {
        if (isClearScreen) {
            clearScreen(g);
            isClearScreen = false;
        }
        // The restart requested by F2 runs here, before preparePaint, so the rebuilt field is what
        // gets drawn.
        if (m_IsRestartLevel) {
            initLevel();
            m_IsRestartLevel = false;
        }
        preparePaint();
        // On a win the level number advances before the message is drawn, wrapping from
        // m_iLevelMax back to 1. initLevel builds the next field, and the second preparePaint
        // still sees isWinLevel, so it draws the message instead of the board. Example: finishing
        // level 10 sets m_iLevel to 1, so the message reports level 10 and game over. Only the pass
        // whose preparePaint has just found the win (and set isClearScreen) advances; a later
        // repaint of the message, from a click or a level picked, leaves the level as it is.
        if (isWinLevel && isClearScreen) {
            // The win sound plays here and not in keyDown because the win is only found while the
            // field is being prepared for painting.
            winSound.play();
            clearScreen(g);
            if (m_iLevel == m_iLevelMax)
                m_iLevel = 1;
            else
                m_iLevel++;
            initLevel();
            preparePaint();
        }
        paint(g);
    }

    /**
     * Arrows move or push, Delete and Backspace undo, F2 restarts. The four arrow cases follow one
     * pattern and differ only in direction. The record a_iMove keeps the machine's old x and y in
     * row 0 (column 0 unused), and in rows 1 and 2 the old code, x and y of the cells one and two
     * steps ahead.
     */
    public boolean keyDown(Event evt, int nKey) {
        int a_iMove[][] = new int[3][3];
        // isHit is set only when a pushed stone lands on a target, and it alone triggers moveSound
        // at the end.
        boolean isMove = false, isHit = false;
        // While the congratulations screen is up, only Enter is handled; arrows, undo and
        // restart are ignored. Enter clears the win state, points the choice box at the level
        // update already built, and asks for a clean repaint.
        if (isWinLevel) {
            switch (nKey) {
                case java.awt.Event.ENTER:
                    isWinLevel = false;
                    isClearScreen = true;
                    choiceLevel.select(m_iLevel - 1);
                    repaint();
                    break;
            }
        } else {
            switch (nKey) {
                /**
                 * Up arrow.
                 */
                case java.awt.Event.UP:
                    a_iMove[0][1] = machine1.x;
                    a_iMove[0][2] = machine1.y;
                    // Both cells ahead are saved into the move record before the switch below
                    // rewrites them. undoMove writes these old values back, so these reads must
                    // stay ahead of any assignment. Against the outer wall the cell two ahead lies
                    // outside the field; it is read as 0 then, and no move is recorded.
                    a_iMove[1][0] = a_iCell[machine1.x][machine1.y - 1];
                    a_iMove[1][1] = machine1.x;
                    a_iMove[1][2] = machine1.y - 1;
                    a_iMove[2][0] = machine1.y < 2 ? 0 : a_iCell[machine1.x][machine1.y - 2];
                    a_iMove[2][1] = machine1.x;
                    a_iMove[2][2] = machine1.y - 2;
                    // A stone, loose or on a target, moves only when the cell beyond is empty or a
                    // target; any other code blocks and isMove stays false. Level 1 example:
                    // machine at (7,3), stone at (7,2), (7,1) empty, so the stone goes to (7,1),
                    // (7,2) becomes 0 and the record {{0,7,3},{10,7,2},{0,7,1}} is pushed.
                    switch (a_iCell[machine1.x][machine1.y - 1]) {
                        case 10:
                        case -10:
                            switch (a_iCell[machine1.x][machine1.y - 2]) {
                                case 0:
                                case -1:
                                    isMove = true;
                                    // The cell the stone leaves goes back to a target (-1) if the
                                    // stone sat on one, otherwise to empty; the cell it lands on
                                    // becomes 10, or -10 on a target.
                                    if (a_iCell[machine1.x][machine1.y - 1] == 10)
                                        a_iCell[machine1.x][machine1.y - 1] = 0;
                                    else
                                        a_iCell[machine1.x][machine1.y - 1] = -1;
                                    if (a_iCell[machine1.x][machine1.y - 2] == 0)
                                        a_iCell[machine1.x][machine1.y - 2] = 10;
                                    else {
                                        a_iCell[machine1.x][machine1.y - 2] = -10;
                                        isHit = true;
                                    }
                                    break;
                            }
                            break;
                        // An empty or target cell ahead is a plain step: no cell changes, only the
                        // machine moves.
                        case 0:
                        case -1:
                            isMove = true;
                            break;
                    }
                    // Only moves that happen are recorded, so a blocked key press never uses up an
                    // undo.
                    if (isMove)
                        m_vMoves.addElement(a_iMove);
                    // The machine is told whether the step is allowed, and the call is made even
                    // when it is blocked.
                    machine1.moveUp(isMove);
                    m_iKey = nKey;
                    repaint();
                    break;
                /**
                 * Down arrow.
                 */
                case java.awt.Event.DOWN:
                    // Same steps as Up with y + 1 and y + 2; the bound check compares against the
                    // column height a_iCell[0].length.
                    a_iMove[0][1] = machine1.x;
                    a_iMove[0][2] = machine1.y;
                    a_iMove[1][0] = a_iCell[machine1.x][machine1.y + 1];
                    a_iMove[1][1] = machine1.x;
                    a_iMove[1][2] = machine1.y + 1;
                    a_iMove[2][0] = machine1.y + 2 >= a_iCell[0].length ? 0 : a_iCell[machine1.x][machine1.y + 2];
                    a_iMove[2][1] = machine1.x;
                    a_iMove[2][2] = machine1.y + 2;
                    switch (a_iCell[machine1.x][machine1.y + 1]) {
                        case 10:
                        case -10:
                            switch (a_iCell[machine1.x][machine1.y + 2]) {
                                case 0:
                                case -1:
                                    isMove = true;
                                    if (a_iCell[machine1.x][machine1.y + 1] == 10)
                                        a_iCell[machine1.x][machine1.y + 1] = 0;
                                    else
                                        a_iCell[machine1.x][machine1.y + 1] = -1;
                                    if (a_iCell[machine1.x][machine1.y + 2] == 0)
                                        a_iCell[machine1.x][machine1.y + 2] = 10;
                                    else {
                                        a_iCell[machine1.x][machine1.y + 2] = -10;
                                        isHit = true;
                                    }
                                    break;
                            }
                            break;
                        case 0:
                        case -1:
                            isMove = true;
                            break;
                    }
                    if (isMove)
                        m_vMoves.addElement(a_iMove);
                    machine1.moveDown(isMove);
                    m_iKey = nKey;
                    repaint();
                    break;
                /**
                 * Left arrow.
                 */
                case java.awt.Event.LEFT:
                    // Same steps as Up along x, with x - 1 and x - 2.
                    a_iMove[0][1] = machine1.x;
                    a_iMove[0][2] = machine1.y;
                    a_iMove[1][0] = a_iCell[machine1.x - 1][machine1.y];
                    a_iMove[1][1] = machine1.x - 1;
                    a_iMove[1][2] = machine1.y;
                    a_iMove[2][0] = machine1.x < 2 ? 0 : a_iCell[machine1.x - 2][machine1.y];
                    a_iMove[2][1] = machine1.x - 2;
                    a_iMove[2][2] = machine1.y;
                    switch (a_iCell[machine1.x - 1][machine1.y]) {
                        case 10:
                        case -10:
                            switch (a_iCell[machine1.x - 2][machine1.y]) {
                                case 0:
                                case -1:
                                    isMove = true;
                                    if (a_iCell[machine1.x - 1][machine1.y] == 10)
                                        a_iCell[machine1.x - 1][machine1.y] = 0;
                                    else
                                        a_iCell[machine1.x - 1][machine1.y] = -1;
                                    if (a_iCell[machine1.x - 2][machine1.y] == 0)
                                        a_iCell[machine1.x - 2][machine1.y] = 10;
                                    else {
                                        a_iCell[machine1.x - 2][machine1.y] = -10;
                                        isHit = true;
                                    }
                                    break;
                            }
                            break;
                        case 0:
                        case -1:
                            isMove = true;
                            break;
                    }
                    if (isMove)
                        m_vMoves.addElement(a_iMove);
                    machine1.moveLeft(isMove);
                    m_iKey = nKey;
                    repaint();
                    break;
                /**
                 * Right arrow.
                 */
                case java.awt.Event.RIGHT:
                    // Same steps as Left with x + 1 and x + 2; the bound check uses the column
                    // count a_iCell.length.
                    a_iMove[0][1] = machine1.x;
                    a_iMove[0][2] = machine1.y;
                    a_iMove[1][0] = a_iCell[machine1.x + 1][machine1.y];
                    a_iMove[1][1] = machine1.x + 1;
                    a_iMove[1][2] = machine1.y;
                    a_iMove[2][0] = machine1.x + 2 >= a_iCell.length ? 0 : a_iCell[machine1.x + 2][machine1.y];
                    a_iMove[2][1] = machine1.x + 2;
                    a_iMove[2][2] = machine1.y;
                    switch (a_iCell[machine1.x + 1][machine1.y]) {
                        case 10:
                        case -10:
                            switch (a_iCell[machine1.x + 2][machine1.y]) {
                                case 0:
                                case -1:
                                    isMove = true;
                                    if (a_iCell[machine1.x + 1][machine1.y] == 10)
                                        a_iCell[machine1.x + 1][machine1.y] = 0;
                                    else
                                        a_iCell[machine1.x + 1][machine1.y] = -1;
                                    if (a_iCell[machine1.x + 2][machine1.y] == 0)
                                        a_iCell[machine1.x + 2][machine1.y] = 10;
                                    else {
                                        a_iCell[machine1.x + 2][machine1.y] = -10;
                                        isHit = true;
                                    }
                                    break;
                            }
                            break;
                        case 0:
                        case -1:
                            isMove = true;
                            break;
                    }
                    if (isMove)
                        m_vMoves.addElement(a_iMove);
                    machine1.moveRight(isMove);
                    m_iKey = nKey;
                    repaint();
                    break;
                /**
                 * Delete.
                 */
                case java.awt.Event.DELETE:
                    // Delete and Backspace both undo one move, and the repaint shows the restored
                    // field.
                    undoMove();
                    repaint();
                    break;
                /**
                 * BackSpace.
                 */
                case java.awt.Event.BACK_SPACE:
                    undoMove();
                    repaint();
                    break;
                /**
                 * F2.
                 */
                case java.awt.Event.F2:
                    // Only a flag is set here; update does the rebuild when the repaint arrives.
                    m_IsRestartLevel = true;
                    repaint();
                    break;
            }
        }
        if (isHit)
            moveSound.play();
        return true;
    }

    /**
     * A click whose clickCount is above 1 opens hrefURL through the applet context; every click
     * also repaints, which redraws the win message if it is showing.
     */
    public boolean mouseDown(Event evt, int x, int y) {
        if (evt.clickCount > 1 & hrefURL != null)
            getAppletContext().showDocument(hrefURL);
        repaint();
        return true;
    }

    /**
     * Fills the applet's whole bounds, not just the field, with the background colour, so no part
     * of a larger earlier field remains.
     */
    public void clearScreen(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, bounds().width, bounds().height);
    }

    /**
     * Draws the current state through m_g into m_img and, in play mode, also decides whether the
     * level is won; nothing reaches the screen until paint copies m_img.
     */
    private void preparePaint() {
        int i, j;
        boolean isWin = true;
        // Win mode: frames the edges of the field just built for the next level with wall tiles
        // and writes the message over it at cell rows 2, 3 and 5.
        if (isWinLevel) {
            for (i = 0; i < a_iCell.length; i++) {
                m_g.drawImage(img_bord2, i * m_iCellSize, 0, this);
                m_g.drawImage(img_bord2, i * m_iCellSize, (a_iCell[i].length - 1) * m_iCellSize, this);
            }
            for (j = 0; j < a_iCell[0].length; j++) {
                m_g.drawImage(img_bord2, 0, j * m_iCellSize, this);
                m_g.drawImage(img_bord2, (a_iCell.length - 1) * m_iCellSize, j * m_iCellSize, this);
            }
            m_g.setColor(Color.blue);
            m_g.setFont(font);
            m_g.drawString(((m_sLang == "RUS") ? " П О З Д Р А В Л Я Ю  !!!" : " C o n g r a t u l a t i o n s  !!! "), m_iCellSize,
                    2 * m_iCellSize);
            // update has already advanced m_iLevel, so the level passed is m_iLevel - 1, or
            // m_iLevelMax when it wrapped to 1; for example m_iLevel 4 reports level 3.
            m_g.drawString(((m_sLang == "RUS") ? " Вы прошли уровень " : " You have passed the level ").concat(String
                    .valueOf(m_iLevel - 1 == 0 ? m_iLevelMax : m_iLevel - 1)), m_iCellSize, m_iCellSize * 3);
            // m_iLevel being 1 here means the last level was passed, so the game-over line
            // replaces the prompt to continue.
            if (m_iLevel - 1 == 0)
                m_g.drawString(((m_sLang == "RUS") ? "  И Г Р А   З А К О Н Ч Е Н А ..." : "  G A M E   I S   O V E R . . ."),
                        m_iCellSize, m_iCellSize * 5);
            else
                m_g.drawString(((m_sLang == "RUS") ? " Нажмите <Return> для продолжения..." : " Press <Return> to continue..."),
                        m_iCellSize, m_iCellSize * 5);
        } else {
            // Play mode: every cell is drawn, and the level counts as won only if no cell still
            // holds a loose stone (10); stones on targets (-10) do not prevent the win.
            for (i = 0; i < a_iCell.length; i++)
                for (j = 0; j < a_iCell[i].length; j++) {
                    setCellImg(a_iCell[i][j], i, j);
                    if (a_iCell[i][j] == 10)
                        isWin = false;
                }
            // The machine is drawn after the cells, so it covers the tile at its own position.
            m_g.drawImage(machine1.img, machine1.x * m_iCellSize, machine1.y * m_iCellSize, this);
            // Four 2-pixel gray strips frame the field along its top, bottom, left and right
            // edges; any part beyond the image is clipped.
            m_g.setColor(Color.gray);
            m_g.fillRect(1, 0, a_iCell.length * m_iCellSize, 2);
            m_g.fillRect(0, a_iCell[0].length * m_iCellSize - 2, a_iCell.length * m_iCellSize, a_iCell[0].length * m_iCellSize);
            m_g.fillRect(0, 1, 2, a_iCell[0].length * m_iCellSize);
            m_g.fillRect(a_iCell.length * m_iCellSize - 2, 0, a_iCell.length * m_iCellSize, a_iCell[0].length * m_iCellSize);
            // Both flags become true together on a win, which is the pair update checks to change
            // the level exactly once.
            isClearScreen = isWinLevel = isWin;
        }
    }

    /**
     * Draws the tile for one cell code at column i, row j; a code with no case draws nothing, and
     * the cell keeps whatever the image already held there.
     */
    private void setCellImg(int i_cell, int i, int j) {
        switch (i_cell) {
            case 0:
                m_g.drawImage(img_empty, i * m_iCellSize, j * m_iCellSize, this);
                break;
            case 1:
                m_g.drawImage(img_bord2, i * m_iCellSize, j * m_iCellSize, this);
                break;
            case 2:
                m_g.drawImage(img_bord1, i * m_iCellSize, j * m_iCellSize, this);
                break;
            case -1:
                m_g.drawImage(img_object, i * m_iCellSize, j * m_iCellSize, this);
                break;
            case 10:
                m_g.drawImage(img_stone, i * m_iCellSize, j * m_iCellSize, this);
                break;
            case -10:
                m_g.drawImage(img_hit, i * m_iCellSize, j * m_iCellSize, this);
                break;
        }
    }

    /**
     * Takes the newest move record, writes back the machine position and the old codes of both
     * recorded cells, then drops the record with setSize; with an empty history it does nothing.
     * On a plain step the far cell's code never changed, so writing it back leaves it as it is.
     */
    private void undoMove() {
        if (!m_vMoves.isEmpty()) {
            int a_iMove[][] = (int[][]) m_vMoves.lastElement();
            machine1.x = a_iMove[0][1];
            machine1.y = a_iMove[0][2];
            a_iCell[a_iMove[1][1]][a_iMove[1][2]] = a_iMove[1][0];
            a_iCell[a_iMove[2][1]][a_iMove[2][2]] = a_iMove[2][0];
            m_vMoves.setSize(m_vMoves.size() - 1);
        }

    }

    /**
     * Display an error message.
     */
    void showParseError(Exception e) {
        // Shows the exception text in the status line and on standard error, then repaints.
        String errorMsg = "Animator: Parse error: " + e;
        showStatus(errorMsg);
        System.err.println(errorMsg);
        repaint();
    }

    /**
     * Builds the grid for m_iLevel and places a new machine. Grids are indexed [x][y], so each
     * inner row of a literal table is one screen column and the field appears transposed against
     * the text. A level number with no case leaves the grid and machine as they were.
     */
    private void initLevel() {
        m_iLevelMax = 10;
        // Emptying the history keeps undo from restoring cells of another level, or of the level
        // as it stood before a restart.
        m_vMoves.setSize(0);
        int i, j;
        switch (m_iLevel) {
            case 1:
                // Level 1 is built in code: a 9 by 10 grid of zeros whose outer ring is set to 1,
                // then single cells are overwritten.
                a_iCell = new int[9][10];
                for (i = 0; i < a_iCell.length; i++)
                    for (j = 0; j < a_iCell[i].length; j++) {
                        if (i == 0 || i == a_iCell.length - 1 || j == 0 || j == a_iCell[i].length - 1)
                            a_iCell[i][j] = 1;
                    }
                // Заборы.
                a_iCell[0][0] = 2;
                a_iCell[0][1] = 2;
                a_iCell[6][9] = 2;
                a_iCell[7][9] = 2;
                a_iCell[8][9] = 2;
                a_iCell[6][8] = 2;
                a_iCell[7][8] = 2;
                a_iCell[8][8] = 2;
                // Скалы
                a_iCell[1][1] = 1;
                a_iCell[1][2] = 1;
                a_iCell[3][2] = 1;
                a_iCell[4][2] = 1;
                a_iCell[5][2] = 1;
                a_iCell[6][2] = 1;
                a_iCell[5][3] = 1;
                a_iCell[5][4] = 1;
                a_iCell[5][8] = 1;
                a_iCell[5][7] = 1;
                a_iCell[5][6] = 1;
                a_iCell[7][7] = 1;
                a_iCell[8][7] = 1;
                a_iCell[6][7] = 1;
                // Цель
                a_iCell[6][6] = -1;
                a_iCell[7][6] = -1;
                a_iCell[6][5] = -1;
                a_iCell[7][5] = -1;
                // Камни
                machine1 = new Machine(7, 4);
                a_iCell[2][4] = 10;
                a_iCell[2][5] = 10;
                a_iCell[7][2] = 10;
                a_iCell[5][5] = 10;
                break;
            case 2:
                // Ten columns of seven cells, so this field is 10 cells wide and 7 tall, 320 by
                // 224 pixels.
                a_iCell = new int[][] {
                        {1, 1, 1, 1, 1, 2, 2},
                        {1, 0, 0, 0, 0, 1, 2},
                        {1, 0, 0, 0, 0, 1, 2},
                        {1, 0, 10, 10, 0, 0, 1},
                        {1, 0, 0, 10, 10, 0, 1},
                        {1, 1, 1, 10, 0, 1, 1},
                        {2, 1, 0, 0, 0, 1, 2},
                        {2, 1, -1, -1, -1, 1, 2},
                        {2, 1, -1, -1, 1, 1, 2},
                        {2, 1, 1, 1, 2, 2, 2}};
                machine1 = new Machine(2, 2);
                break;
            case 3:
                a_iCell = new int[][] {
                        {1, 1, 1, 1, 1, 1, 1, 1},
                        {1, 0, 0, 0, 0, 0, 0, 1},
                        {1, 0, 0, 1, 10, 10, 0, 1},
                        {1, 1, 0, 10, 0, 0, 1, 1},
                        {2, 1, 0, 0, 10, -1, 1, 2},
                        {2, 1, 1, 0, -1, 1, 1, 2},
                        {2, 2, 1, -1, -1, 1, 2, 2},
                        {2, 2, 1, 1, 1, 1, 2, 2},};
                machine1 = new Machine(1, 1);
                break;
            case 4:
                a_iCell = new int[][] {
                        {1, 1, 1, 1, 2, 2, 2, 1, 1, 1},
                        {1, 0, 0, 0, 1, 2, 1, -1, -1, 1},
                        {1, 0, 10, 0, 1, 1, 1, -1, -1, 1},
                        {1, 0, 10, 10, 0, 0, 10, 10, 10, 1},
                        {1, 0, 0, 0, 0, 0, 0, 0, 0, 1},
                        {1, 1, 1, 1, 1, 0, 10, 1, 1, 1},
                        {1, 0, 0, 0, 0, 0, 10, 0, 0, 1},
                        {1, -1, 10, 0, 10, 0, 10, -1, -1, 1},
                        {1, -1, -1, 1, 1, 1, 1, -1, -1, 1},
                        {1, 1, 1, 2, 2, 2, 2, 1, 1, 1}};
                machine1 = new Machine(5, 5);
                break;
            // This level starts with one stone already on a target (-10), and it can still be
            // pushed off again.
            case 5:
                a_iCell = new int[][] {
                        {1, 1, 1, 1, 1, 1, 1, 1, 1},
                        {1, -1, -1, 1, 1, 0, 0, 0, 1},
                        {1, -1, -1, 0, 1, 10, 10, 0, 1},
                        {1, 0, 0, 0, 0, 0, 0, 0, 1},
                        {1, 1, 0, 1, 1, 0, 1, 1, 1},
                        {1, 1, 0, 1, 1, 10, 0, 0, 1},
                        {1, 0, 0, 0, 10, 0, 10, 0, 1},
                        {1, -1, -10, 10, 0, 10, 0, 0, 1},
                        {1, -1, -1, 1, 1, 0, 0, 0, 1},
                        {1, 1, 1, 1, 1, 1, 1, 1, 1},};
                machine1 = new Machine(4, 2);
                break;
            case 6:
                a_iCell = new int[][] {
                        {1, 2, 2, 1, 1, 1, 1, 1},
                        {1, 1, 1, 1, -1, -1, -1, 1},
                        {1, 0, 0, 1, 1, 10, 0, 1},
                        {1, 0, 10, 0, 0, 0, 0, 1},
                        {1, 0, 0, 1, 1, 0, 0, 1},
                        {1, 0, 0, 0, 0, 1, 10, 1},
                        {1, 0, 0, 0, 0, 0, 0, 1},
                        {1, 1, 1, 1, 1, 1, 1, 1},};
                machine1 = new Machine(3, 1);
                break;
            case 7:
                a_iCell = new int[][] {
                        {1, 1, 1, 1, 1, 1},
                        {1, 1, 0, 0, 0, 1},
                        {1, 0, 10, 0, 0, 1},
                        {1, 0, 0, 10, 0, 1},
                        {1, 0, -1, 1, 1, 1},
                        {1, 1, -1, 1, 2, 2},
                        {1, 0, -1, 1, 2, 2},
                        {1, 0, -1, 1, 1, 1},
                        {1, 0, 10, 0, 0, 1},
                        {1, 0, 0, 10, 0, 1},
                        {1, 1, 0, 0, 1, 1},
                        {1, 1, 1, 1, 1, 1},};
                machine1 = new Machine(3, 1);
                break;
            case 8:
                a_iCell = new int[][] {
                        {1, 1, 1, 1, 1, 1, 1, 1},
                        {1, 1, 0, 1, 1, -1, -1, 1},
                        {1, 0, 10, 10, 0, 10, -1, 1},
                        {1, 0, 0, 0, 10, 0, -10, 1},
                        {1, 1, 1, 1, 0, 0, -1, 1},
                        {1, 1, 1, 1, 1, 1, 1, 1},};
                machine1 = new Machine(1, 2);
                break;
            case 9:
                a_iCell = new int[][] {
                        {2, 2, 2, 1, 1, 1, 1, 1, 1},
                        {2, 2, 2, 1, 0, 0, 0, 0, 1},
                        {2, 2, 1, 1, 10, 10, 10, 0, 1},
                        {1, 1, 1, -1, -1, 1, 0, 0, 1},
                        {1, 0, 10, -1, -1, 0, 0, 1, 1},
                        {1, 0, 0, 0, 0, 0, 0, 1, 1},
                        {1, 1, 1, 1, 1, 1, 1, 1, 1},};
                machine1 = new Machine(5, 5);
                break;
            case 10:
                a_iCell = new int[][] {
                        {2, 2, 2, 2, 2, 1, 1, 1},
                        {2, 2, 2, 2, 2, 1, -1, 1},
                        {2, 1, 1, 1, 1, 1, -1, 1},
                        {1, 1, 0, 10, 0, 0, -1, 1},
                        {1, 0, 0, 0, 10, 10, -1, 1},
                        {1, 0, 0, 10, 1, 0, -1, 1},
                        {1, 1, 1, 0, 1, 1, 0, 1},
                        {1, 0, 0, 10, 0, 0, 0, 1},
                        {1, 0, 0, 0, 0, 1, 1, 1},
                        {1, 1, 1, 1, 1, 1, 1, 1},};
                machine1 = new Machine(8, 1);
                break;
        }
        // A new offscreen buffer is made for every level at the field's pixel size, so m_g must be
        // taken from the new image; preparePaint and setCellImg draw only through m_g.
        m_img = createImage(m_iCellSize * a_iCell.length, m_iCellSize * a_iCell[0].length);
        m_g = m_img.getGraphics();

    }
}
