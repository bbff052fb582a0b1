/*
 * Shows a JPEG for the current row of a cBrowse and keeps it in step as the row changes. The image
 * code is the text of the KEY_COLUMN column, turned into the file name FCO + code + ".jpg" and
 * prefixed with the server path. That full path is shown in the toolbar's read-only URL field and
 * the image is loaded through the AWT Toolkit. ImgPanel resizes itself to the image's pixel size
 * once loading finishes. The toolbar's upload button appears only when ACM is null or granted, and
 * it reloads the image after uploading.
 */
package juno;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cControl;
import freelance.cEdit;
import freelance.iBrowseController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ImageToolbar extends JPanel implements iBrowseController {
    ImgPanel imagePanel;
    TB tb;
    cBrowse browser;
    /**
     * Name of the browse column whose text is the image code; a change takes effect on the next
     * showImage.
     */
    public String KEY_COLUMN = "KOD";
    String ACM;

    public ImageToolbar(cBrowse browser, String FCO, String ACM) {
        this.ACM = ACM;
        this.browser = browser;
        setLayout(new BorderLayout());
        // Registers this panel as the browse's controller, the role in which iOnScrollTo below
        // reloads the image.
        browser.setController(this);
        // The toolbar is built first because ImgPanel receives its URL field.
        add(tb = new TB(), BorderLayout.NORTH);
        JPanel ppar = new JPanel();
        // The wrapper panel uses JPanel's default FlowLayout, which keeps ImgPanel at its
        // preferred size (the image's pixels), so the scroll pane scrolls instead of stretching
        // it.
        ppar.add(imagePanel = new ImgPanel(FCO, tb.URL));
        JScrollPane scroll = new JScrollPane(ppar) {
            public Dimension getMinimumSize() {
                Dimension d = super.getMinimumSize();
                // A 280-pixel height floor keeps the view from collapsing while there is no image
                // or it is still loading.
                if (d.height < 280) d.height = 280;
                return d;
            }
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                if (d.height < 280) d.height = 280;
                return d;
            }
        };
        add(scroll, BorderLayout.CENTER);
    }

    public void setVisible(boolean b) {
        super.setVisible(b);
        // Reloads on showing, because iOnScrollTo ignores row changes while the panel is hidden.
        if (b) showImage();
    }

    public void iSetObject(cBrowse object) {
    }

    public boolean iOnMouseClicked(MouseEvent ev) {
        return false;
    }

    public boolean iOnMouseDblClicked(MouseEvent ev) {
        return false;
    }

    int orow;

    public boolean iOnScrollTo(int row, int col) {
        // Loads only when the row differs from the last loaded one and both panels are showing.
        // orow is left unchanged otherwise, so a later setVisible(true) still catches up.
        if (orow != row && isShowing() && imagePanel.isShowing()) {
            orow = row;
            showImage();
        }
        return true;
    }

    void showImage() {
        imagePanel.setImage(browser.getNamedColText(KEY_COLUMN));
    }

    public static class ImgPanel extends JPanel {
        Image img;
        String FCO;
        cControl edit;
        boolean setUp;

        public ImgPanel(String FCO, cControl edit) {
            this.FCO = FCO;
            this.edit = edit;
        }

        public void setImage(Image img) {
            this.img = img;
            repaint();
        }

        public void setImage(String code) {
            String fn = getFileName(code);
            // An empty key clears both the URL field and the picture.
            if (fn == null) { if (edit != null) edit.setText(""); setImage((Image) null); return; }
            fn = cApplet.fastX().serverPath() + fn;    
            setUp = false;
            if (edit != null) edit.setText(fn);
            URL url = cApplet.getURL(fn);
            // createImage returns at once and loading runs asynchronously; paintComponent passes
            // this as the observer, so progress arrives in imageUpdate.
            setImage(Toolkit.getDefaultToolkit().createImage(url));
        }

        public String getFileName(String code) {
            // Returns null when cApplet.nullStr(code) is true, which makes callers skip loading
            // and uploading; for example, FCO "img/" and code "A12" give "img/A12.jpg".
            return cApplet.nullStr(code) ? null : FCO + code + ".jpg";
        }



        protected void paintComponent(Graphics g) {
            Dimension d = getSize();
            g.setColor(Color.white);
            g.fillRect(0, 0, d.width, d.height);
            // The image is scaled to the panel's current size; once imageUpdate fixes the size to
            // the image's own, it is drawn at 1:1.
            if (img != null) g.drawImage(img, 0, 0, d.width, d.height, this);
        }


        public boolean imageUpdate(java.awt.Image img, int infoflags,
                                   int x, int y,
                                   int width, int height) {

            // ALLBITS means the whole image has arrived. Returning false stops further updates;
            // returning true keeps them coming until then.
            if ((infoflags & ImageObserver.ALLBITS) != 0) {
                int width1 = img.getWidth(this);
                int height1 = img.getHeight(this);
                // Preferred, minimum and maximum sizes are all set to the image's pixel size, so
                // the FlowLayout parent gives it exactly that area.
                setPreferredSize(new Dimension(width1,height1));
                setMinimumSize(new Dimension(width1,height1));
                setMaximumSize(new Dimension(width1,height1));
                setUp = true;
                repaint();
                updateUI();
                return false;

            }
            return true;
        }

    }


    class TB extends JPanel implements ActionListener {
        cEdit URL;

        public TB() {
            // With absolute bounds the layout computes no height from the children, so the size
            // overrides below raise the height to 25 to fit the 21-pixel controls placed at y=2.
            setLayout(null);
            JLabel lab;
            add(lab = new JLabel("URL:"));
            lab.setBounds(2, 2, 35, 21);
            add(URL = new cEdit());
            URL.setBounds(39, 2, 301, 21);
            URL.setEditable(false);

            if (ACM == null || cJunoEval.acmGranted(ACM)) {
                JButton save;
                add(save = new JButton("Uložit fotografii k záznamu..."));
                save.addActionListener(this);
                save.setBounds(342, 2, 210, 21);
            }
        }

        public void actionPerformed(ActionEvent ev) {
            // The upload target is the same file name the panel displays, so the showImage call
            // that follows picks up the new photo; an empty key uploads nothing.
            String fn = imagePanel.getFileName(browser.getNamedColText(KEY_COLUMN));
            if (fn != null) {
                cDokEval.FCO_uploadFile("jpg", fn);
                showImage();
            }
        }

        public Dimension getMinimumSize() {
            Dimension d = super.getMinimumSize();
            if (d.height < 25) d.height = 25;
            return d;
        }

        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            if (d.height < 25) d.height = 25;
            return d;
        }

    }
}
