/*
 * Shows an HTML string in a modal dialog, prints it on request, and provides two Printable
 * implementations that split tall content into pages. PrintPane is a read-only HTML pane whose
 * editor kit builds documents carrying a default body font. print(String) opens Dlg, which hands
 * the pane to DocumentRenderer when the user asks to print. DocumentRenderer walks the text
 * component's view tree page by page, while ContainerRenderer paints a whole container once per
 * page, scaled and shifted. Every renderer catch block resets its paging state and clears the
 * shared lastPrintOk flag that print(String) returns.
 */
package juno;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import swinglance.MainFrame;

public class PrintPane extends JEditorPane{
  Vector history = new Vector();
  // false when the last print attempt failed
  public static boolean lastPrintOk;

  public PrintPane() {
    super();
    this.setBorder(new EmptyBorder(0,5,0,5));
    this.setContentType("text/html; charset=windows-1250");
    this.setEditable(false);
    this.setEditorKit(new EditKit());
    this.getEditorKit().createDefaultDocument();
    // Registering the kit for plain "text/html" makes later HTML content-type lookups on this pane
    // return EditKit rather than the stock HTML kit.
    this.setEditorKitForContentType("text/html", this.getEditorKit());


  }
  /**
   * A new renderer per call means paging always starts from page -1 with zero offsets; the result
   * is false only when the printer job throws.
   */
  boolean print2()
     {  DocumentRenderer dr=new DocumentRenderer();
        return dr.print(this);
     }
  /**
   * The flag is set to true before the dialog opens, and setVisible blocks until the modal dialog
   * is disposed. The return value is therefore false only if a print attempt inside the dialog
   * threw; closing with OK returns true.
   */
  public static boolean print(String str)
     {  lastPrintOk=true;
        Dlg dlg=new Dlg(str);
        dlg.setVisible(true);
        return lastPrintOk;
     }

   /**
    * A modal dialog owned by the main frame; "ok" just closes it, while "print" prints the pane
    * and then closes it.
    */
   public static class Dlg extends JDialog implements ActionListener
      {  JButton ok;
         JButton print;
         PrintPane TEXT;
         public Dlg(String str)
            {  super(MainFrame.frame(),"Tisk",true);
               JPanel pn=new JPanel();
               JPanel pn2=new JPanel();
               pn.setLayout(new BorderLayout());
               pn.add(TEXT=new PrintPane(),BorderLayout.CENTER);
               TEXT.setText(str);
               pn2.setLayout(new BoxLayout(pn2,BoxLayout.X_AXIS));
               (ok=new JButton()).setActionCommand("ok");ok.setText("OK");
               ok.addActionListener(this);
               (print=new JButton()).setActionCommand("print");print.setText("Tisk");
               print.addActionListener(this);
               pn2.add(ok); pn2.add(print); pn.add(pn2,BorderLayout.SOUTH);
               setContentPane(pn);
               pack();
               // Replaces the packed size, so the dialog always opens at the main frame's full
               // size.
               setSize(MainFrame.frame().getSize());
               MainFrame.center(this);
            }
         public void actionPerformed(ActionEvent e)
            {  String comm=e.getActionCommand();
               if("ok".equals(comm))this.dispose();
               else if("print".equals(comm))
                  {  TEXT.print2();
                     this.dispose();
                  }
            }
      }
   /**
    * currentPage, pageStartY (the document offset where the current page begins) and pageEndY (the
    * current page's usable height, which printView may shrink) carry state between successive
    * print calls.
    */
   public static class DocumentRenderer implements java.awt.print.Printable
     {  protected int currentPage = -1;
        protected JTextComponent editor;
        protected double pageEndY = 0;
        protected double pageStartY = 0;
        protected boolean scaleWidthToFit = true;
        protected PageFormat pFormat;
        protected PrinterJob pJob;
        public DocumentRenderer()
          {  super();
             pFormat= new PageFormat();
             pJob = PrinterJob.getPrinterJob();
          }
        public Document getDocument()
          {  if(editor != null)
                return editor.getDocument();
             return null;
          }
        public boolean getScaleWidthToFit()
          {  return scaleWidthToFit;
          }
        public void pageDialog()
          {  pFormat = pJob.pageDialog (pFormat);
          }
        public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
          {  double scale=1;
             Graphics2D g2d = (Graphics2D) graphics;
             // Laying the editor out at the imageable width with unbounded height lets the root
             // view hold the whole document, so pages can be cut from it by offset.
             editor.setSize((int) pageFormat.getImageableWidth(),Integer.MAX_VALUE);
             editor.validate();
             View rootView = editor.getUI().getRootView(editor);
             // With the fixed paper the imageable area is 544x784. For a minimum width of 700,
             // scale is 544/700≈0.777 and the clip becomes about 1009 units tall in document
             // coordinates.
             if(scaleWidthToFit && editor.getMinimumSize().getWidth() > pageFormat.getImageableWidth())
               {  scale = pageFormat.getImageableWidth()/editor.getMinimumSize().getWidth();
                  g2d.scale(scale, scale);
               }
             int gclipheight = (int)(pageFormat.getImageableHeight()/scale);
             g2d.setClip((int)(pageFormat.getImageableX()/scale), (int)(pageFormat.getImageableY()/scale), (int)(pageFormat.getImageableWidth()/scale), gclipheight);
             // The printing system can call print repeatedly for one page index. Offsets advance
             // only when the index grows, so the previous page's possibly shortened end becomes
             // the new start exactly once.
             if(pageIndex > currentPage)
               {  currentPage = pageIndex;
                  pageStartY += pageEndY;
                  pageEndY    = g2d.getClipBounds().getHeight();
               }
             g2d.translate(g2d.getClipBounds().getX(), g2d.getClipBounds().getY());
             // Shifting the root view up by pageStartY places the document content at that offset
             // at the top of the clip.
             Rectangle allocation = new Rectangle(0, (int)-pageStartY, (int)editor.getMinimumSize().getWidth(), gclipheight);
             if(printView(g2d, allocation, rootView))
               {  return PAGE_EXISTS;
               }
             else
               {  pageStartY = 0;
                  pageEndY = 0;
                  currentPage = -1;
                  editor.repaint();
                  return NO_SUCH_PAGE;
               }
          }
       public boolean print(JTextComponent editor)
         {  this.editor = editor;
            Paper p = new Paper();
            // The fixed paper and margins replace whatever paper pFormat held, including any
            // pageDialog choice; print() is then run without a print dialog.
            p.setSize(580,820);
            double margin = 18;
            p.setImageableArea(margin,margin,p.getWidth()-2*margin,p.getHeight()-2*margin);
            pFormat.setPaper(p);
            pJob.setPrintable(this, pFormat);
            try
              {  pJob.print();
                 return true;
              }
            catch(PrinterException pe)
              {  pageStartY = 0;
                 pageEndY = 0;
                 currentPage = -1;
                 PrintPane.lastPrintOk=false;
                 System.out.println("Error Printing Document");
                 return false;
              }
         }
       /**
        * Recursively decides what belongs on the current page, returning true if any leaf view or
        * table reaches into it. After the translate in print, clip coordinates start at the page
        * top, so a view's y compares directly with pageEndY.
        */
       protected boolean printView(Graphics2D g2d, Shape allocation, View view)
         {  boolean pageExists = false;
            Rectangle clipRect = g2d.getClipBounds();
            boolean textView = (view.getViewCount()) > 0 ? false : true;
            // leaf views and whole tables are painted directly
            if((textView || view.getElement().getName().equals("table")) && allocation.getBounds().getMaxY() >= clipRect.getY())
              {  pageExists = true;
                 // A unit taller than a whole page can never fit, so it is painted wherever it
                 // overlaps.
                 if((allocation.getBounds().getHeight() > clipRect.getHeight()) && allocation.intersects(clipRect))
                   {  view.paint(g2d, allocation);
                   }
                 else
                   {  if(allocation.getBounds().getY() >= clipRect.getY())
                      {  if(allocation.getBounds().getMaxY() <= clipRect.getMaxY())
                           {  view.paint(g2d, allocation);
                           }
                         else
                           {  if(allocation.getBounds().getY() < pageEndY)
                                 pageEndY = allocation.getBounds().getY();
                           }
                      }
                   }
              }
            if(textView) return pageExists;
            for(int ii=0; ii<view.getViewCount();ii++)
              {  Shape childAllocation = view.getChildAllocation(ii, allocation);
                 if(childAllocation != null)
                   {  if(printView(g2d, childAllocation, view.getView(ii)))
                         pageExists = true;
                   }
              }
            return pageExists;
        }
        public void setScaleWidthToFit(boolean scale)
          {  scaleWidthToFit = scale;
          }
     }
   /**
    * Prints any AWT container by painting it whole for each page. The clip and translation expose
    * one page-height slice at a time, scaled to fit the imageable area.
    */
   public static class ContainerRenderer implements Printable
     {  protected int currentPage = -1;
        protected Container editor;
        protected double pageEndY = 0;
        protected double pageStartY = 0;
        protected boolean scaleWidthToFit = true;
        protected boolean scaleHeightToFit = true;
        protected PageFormat pFormat;
        protected PrinterJob pJob;
        protected boolean inited;
        double ew;
        double eh;
        double px;
        double py;
        double pw;
        double ph;
        double scale;
     /**
      * Returns false without printing if the user cancels the print dialog.
      */
     public static boolean printContainer(Container cont)
        {  ContainerRenderer cr=new ContainerRenderer(cont);
           return cr.printDialog(cont);
        }
     public ContainerRenderer(Container cont)
          {  editor=cont;
             pFormat= new PageFormat();
             inited=false;
             Paper p = new Paper();
             p.setSize(580,820);
             double margin = 18;
             p.setImageableArea(margin,margin,p.getWidth()-2*margin,p.getHeight()-2*margin);
             pFormat.setPaper(p);
             pJob = PrinterJob.getPrinterJob();
        }
       public void pageDialog()
          {  pFormat = pJob.pageDialog (pFormat);
          }
       /**
        * Runs only on the first print call, so size and scale stay fixed for the rest of the job.
        * Example: a 800x2000 container on 544x784 gives a width scale of 0.68 and a height scale
        * of 0.392. The smaller value is taken and then raised to the 0.4 floor.
        */
       private void init(Graphics2D g2d, PageFormat pageFormat)
        {  inited=true;
           if(editor instanceof JComponent)
              {  editor.invalidate();
                 ((JComponent)editor).updateUI();
              }
           scale=1;
           ew=editor.getSize().getWidth();
           eh=editor.getSize().getHeight();
           px=pageFormat.getImageableX();
           py=pageFormat.getImageableY();
           pw=pageFormat.getImageableWidth();
           ph=pageFormat.getImageableHeight();
           if(scaleWidthToFit || scaleHeightToFit)
             {  if(scaleWidthToFit && ew > pw) scale=pw/ew;
                else scale=1;
                if(scaleHeightToFit && eh > ph)
                  {  double scale2=ph/eh;
                     if(scale2<scale)scale=scale2;
                  }
                if(scale<0.4)scale=0.4;
             }
        }
       public int print(Graphics g, PageFormat pageFormat, int pageIndex)
         {  Graphics2D g2d = (Graphics2D) g;
            int phi;
            if(!inited)init(g2d, pageFormat);
            // phi is one page's height in container units; at scale 0.4 that is 784/0.4=1960.
            double pei  = (phi=(int)(ph/scale));
            if(pageIndex > currentPage)
               {  currentPage = pageIndex;
                  pageStartY += pageEndY;
                  pageEndY    = pei;
               }
            // Continuing the example, page 0 gets pe=min(2000*0.4, 784)=784 and page 1 gets
            // pe=(2000-1960)*0.4=16. Page 2 starts at 3920, beyond the height of 2000, so it is
            // reported missing.
            if(eh-pageStartY > 0)
               {  double pe= (eh-((double)phi)*pageIndex)*scale;
                  if(pe>ph)pe=ph;
                  if(scale!=1)
                     {  g2d.scale(scale,scale);
                     }
                  // The clip height pe/scale keeps the last page from showing area below the
                  // container.
                  g2d.setClip((int)(px/scale), (int)(py/scale), (int)(pw/scale), (int)(pe/scale));
                  g2d.translate(px/scale, (py/scale)-pageStartY);
                  editor.paint(g2d);
                  return PAGE_EXISTS;
               }
             else
               {
                  pageStartY = 0;
                  pageEndY = 0;
                  currentPage = -1;
                  return NO_SUCH_PAGE;
               }
          }
   protected boolean printDialog(Container component)
        {  editor=component;
           // A cancel returns false without touching lastPrintOk.
           if (pJob.printDialog() == false) return false;
           pJob.setPrintable(this, pFormat);
           try
              {  pJob.print();
                 return true;
              }
           catch (PrinterException pe)
              {  pageStartY = 0;
                 pageEndY = 0;
                 currentPage = -1;
                 System.out.println("Error Printing Document");
                 PrintPane.lastPrintOk=false;
                 return false;
              }
        }
  /**
   * Same as printDialog but prints straight away with no dialog.
   */
  public boolean print(Container component)
    {
      editor=component;
      pJob.setPrintable(this, pFormat);
      try
    {
      pJob.print();
      return true;
    }
      catch (PrinterException pe)
    {
      pageStartY = 0;
      pageEndY = 0;
      currentPage = -1;
      PrintPane.lastPrintOk=false;
      System.out.println("Error Printing Document");
      return false;
    }
    }
        public void setScaleWidthToFit(boolean scale)
          {  scaleWidthToFit = scale;
          }
  }
    /**
     * Each document gets its own StyleSheet that links the kit's shared one. The body rule added
     * by HTMLDoc therefore stays per document and does not change the kit-wide defaults.
     */
    public class EditKit extends HTMLEditorKit
       {  public Document createDefaultDocument()
            {  StyleSheet styles = getStyleSheet();
               StyleSheet ss = new StyleSheet();
               ss.addStyleSheet(styles);
               HTMLDoc doc = new HTMLDoc(ss);
               doc.setParser(getParser());
               doc.setAsynchronousLoadPriority(4);
               return doc;
       }
  }
   /**
    * lock and unLock expose the protected write lock; each lock call needs a matching unLock on
    * the same thread.
    */
   public class HTMLDoc extends HTMLDocument
      {  public HTMLDoc(StyleSheet style)
            {  super(style);
               getStyleSheet().addRule("body {font-family: Verdana; font-size: 12pt;}");
            }
         public void lock()
            {  writeLock();
            }
         public void unLock()
            {  writeUnlock();
            }
      }
}
