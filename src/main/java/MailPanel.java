/*
 * Shows one clickable label in a panel and, when it is clicked, asks the applet's context to open
 * a mailto address. The address is resolved in the constructor against the applet's document base
 * and kept in a field that the click handler reads.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;

class MailPanel extends Panel implements MouseListener
{
        URL mail_ref;
        Applet m_applet;
        
        public MailPanel(Bulldoze mApplet)
        {
                
                   m_applet=mApplet;
                   setLayout(new BorderLayout());
                   Label lb_mail2 = new Label("           by  Sam                   ");
                   lb_mail2.setCursor(new Cursor(Cursor.HAND_CURSOR));
                   lb_mail2.setForeground(Color.blue);
                   lb_mail2.setBackground(Color.white);
                   // Uses the applet's font name, italic, four points smaller than its size
                   // setting, so a size of 14 gives 10.
                   Font font_mail2 = new Font(mApplet.m_font, Font.ITALIC, mApplet.m_size-4);
                   lb_mail2.setFont(font_mail2);
                   lb_mail2.addMouseListener(this);
                   add ("Center",lb_mail2);
                   // If the URL cannot be built, mail_ref stays null and clicks are ignored.
                   try {mail_ref=new URL(mApplet.getDocumentBase(), "mailto:author@mail.example");} catch (MalformedURLException e) {};
        }
        
        public void mouseClicked(MouseEvent ev) {
                  if (mail_ref!=null)
                  m_applet.getAppletContext().showDocument(mail_ref);
                }
         
         /**
          * MouseListener requires these handlers; only clicks are acted on.
          */
         public void mousePressed (MouseEvent e){};
         public void mouseReleased (MouseEvent e){};
         public void mouseEntered (MouseEvent e){};
         public void mouseExited (MouseEvent e){};
         
}
