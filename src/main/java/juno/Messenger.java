package juno;

import fastx.FastX;

import freelance.PF;
import freelance.cApplet;
import freelance.cEdit;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.plus.controls.cRichText;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import swinglance.doc.DocToolBar;

@SuppressWarnings("unchecked")
public class Messenger implements Runnable
   {  private static Messenger instance;
      private Thread thread=new Thread(this);
      private int unread;
      MList LIST;
      cRichText TEXT;
      MModel MODEL;
      MForm FORM;
      private static FastX.Msg[] messages;
      private static String[] columns={"Čas","Odesílatel","Adresát","Předmět"};
   protected Messenger()
      {  thread.start();
      }
   public static Messenger initialize()
      {  if(instance==null) instance=new Messenger();
         return instance;
      }
   public static void destroy()
      {  if(instance!=null)
            {  Messenger msng=instance;
               instance=null;
               msng.undisplay();
               try{  msng.thread.interrupt();
                     msng.thread.join(1500);
                     messages=null;
                  }catch(Exception e){}
             }
      }
   public  synchronized void readMsg()
      {  FastX fx=cApplet.instance().getSharedRequester();
         if(fx==null)return;
         FastX.Msg[] msgList=fx.receiveMsgList(this);
         if(msgList!=null)
            {  int len=msgList.length;
               if(len>0)
                  {  int ilen=(messages!=null?messages.length:0);
                     FastX.Msg[] nldata=new FastX.Msg[ilen+len];
                     unread+=len;
                     setTitle("Messenger - Máte nové zprávy");
                     if(ilen>0)
                        {  System.arraycopy(messages,0,nldata,0,ilen);
                        }
                     System.arraycopy(msgList,0,nldata,ilen,len);
                     messages=nldata;
                     if(MODEL!=null) MODEL.fireTableRowsInserted(ilen,ilen+len-1);
                     cApplet.statusDock.setText2("Messenger - nová zpráva: "+msgList[0].SUBJECT);
                   }
            }
      }
   public  synchronized void display()
      {  cApplet.statusDock.setText2(null);
         if(FORM==null)
            {  formSet(new MForm());
               cApplet.instance().addForm(FORM);
               FORM.setSize(cApplet.instance().desktop.getWidth(),300);
            }
         else cApplet.instance().select(FORM);
         setTitle(unread>0?"Messenger - Máte nové zprávy":"Messenger");
      }
   public  void undisplay()
      {  if(FORM!=null)
            {  FORM.close(false);
               FORM=null;
            }
      }
   public void run()
      {  while(true)
            {  try{  SwingUtilities.invokeLater(new Runnable()
                        {  public void run()
                              {  readMsg();
                              }
                        });
                     Thread.sleep(60000);
                  }catch(Exception e){ System.out.println(e);}
               if(instance!=this) break;
             }
      }
   public  void setTitle(String str)
      {  if(FORM!=null) FORM.setTitle(str);
      }
   public synchronized MForm formSet(MForm nval)
      {  FORM=nval;
         return nval;
      }
   public static void newMessage(String to,String subj,String body)
      {  PF pf=cApplet.instance().pf("messenger_new");
         if(to!=null)pf.setText("TO",to);
         if(subj!=null)pf.setText("SUBJ",subj);
         if(body!=null)pf.setText("CONTENT",body);
      }
   class MForm extends cForm implements ListSelectionListener
      {  protected MForm()
            {  super("Messenger");
               setVisible(false);
               JPanel pn=new JPanel();
               pn.setLayout(new BorderLayout());
               JSplitPane jsp;
               pn.add(jsp=new JSplitPane(JSplitPane.VERTICAL_SPLIT,new JScrollPane(LIST=new MList()),TEXT=new cRichText()),BorderLayout.CENTER);
               TEXT.setEditable(false);
               LIST.setModel(MODEL=new MModel());
               TableColumnModel tcm=LIST.getColumnModel();
               LIST.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
               tcm.getColumn(0).setPreferredWidth(140);
               tcm.getColumn(1).setPreferredWidth(140);
               tcm.getColumn(2).setPreferredWidth(210);
               tcm.getColumn(3).setPreferredWidth(490);
               LIST.getSelectionModel().addListSelectionListener(this);
               jsp.setDividerLocation(100);
               setContentPane(pn);
               setToolbar("Messenger");
            }
         public boolean modified(){ return false;}
         public void onMenu(cMenu imenu)
            {  switch(imenu.menuId)
                  {  case 13: undisplay(); break;
                     case 14: cApplet.instance().pf("messenger_new");break;
                     case 33: readMsg(); break;
                  }
            }
         public void valueChanged(ListSelectionEvent e)
            {  int sel=LIST.getSelectionModel().getAnchorSelectionIndex();
               if(sel>=0&&messages.length>0)
                  {  if(sel>=messages.length)sel=messages.length-1;
                     TEXT.setText(messages[sel].BODY);
                     boolean had=(unread>0);
                     if(!messages[sel].isRead){messages[sel].isRead=true;if(unread>0)unread--;repaint();}
                     if(had!=(unread>0)) setTitle(unread>0?"Messenger - Máte nové zprávy":"Messenger");
                  }
            }
         public void internalFrameClosed(InternalFrameEvent e)
            {  super.internalFrameClosed(e);
               formSet(null);
            }
      }
   class MList extends JTable
      {  public MList()
            {  super();
               setRowHeight(21);
               setSelectionBackground(new Color(166,208,248));
               setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
               setSelectionForeground(Color.white);
               setShowHorizontalLines(false);
               setShowVerticalLines(false);
               setDefaultRenderer(Object.class,new TRenderer());
            }
      }
   class TRenderer extends DefaultTableCellRenderer implements TableCellRenderer
      {  public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
            {  super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
               if(messages[row].isRead)setForeground(Color.blue);
               else setForeground(Color.red);
               return this;
            }
      }
   class MModel extends DefaultTableModel
      {  public MModel()
            {  super();
            }
         public int getColumnCount(){return columns.length;}
         public String getColumnName(int col){return columns[col];}
         public boolean isCellEditable(int row,int col){return false;}
         public Object getValueAt(int row,int col)
            {  if(messages==null||messages.length<=row)
                  {  return null;
                  }
               switch(col)
                  {  case 0: return messages[row].TIME;
                     case 1: return messages[row].FROM;
                     case 2: return messages[row].TO;
                     case 3: return messages[row].SUBJECT;
                     default: return null;
                   }
            }
         public int getRowCount()
            {  return (messages!=null?messages.length:0);
            }
      }
   public static class NewMessage extends cUniEval
      {  cEdit TO;
         cEdit SUBJ;
         cRichText CONTENT;

        String all;
         public void onCreate(String id)
            {  super.onCreate(id);
               TO=getEdit("TO");
               SUBJ=getEdit("SUBJ");
               CONTENT=(cRichText)getControl("CONTENT");
               sql.SqlImmeRows("SELECT NAME,DESCRIPTION FROM ACL WHERE IS_GROUP=0 ORDER BY 1",2,-1);
               StringBuffer sb=new StringBuffer();
               StringBuffer sb2=new StringBuffer();
               sb.append("ADMIN - Správce"); sb2.append("ADMIN");sb.append("~");
               sb.append("@ACTIVE - Aktivní uživatelé");sb.append("~");
               sb.append("@EVERYONE - Všichni uživatelé");
               while(sql.result())
                  {  sb.append("~"); sb2.append(",");
                     String s;sb.append(s=sql.SqlImmeNext());
                     sb.append(" - ");sb.append(sql.SqlImmeNext());sql.fetchNext();
                     sb2.append(s);
                   }
               TO.setSelectOptions(sb.toString(),null);
               TO.selectAppendDelimiter=",";
               all=sb2.toString();
               form.activateToolbar2(new DocToolBar(CONTENT.getPane(),2,"templtag"));
            }
         public boolean onCustomSave()
            {  String recipients=TO.getText();
               String[] arr=cApplet.strTokenize(recipients,",");
               recipients=null;
               int i=0;
               while(i<arr.length)
                  {  int ix;
                     String s=((ix=arr[i].indexOf(" - "))>-1?arr[i].substring(0,ix):arr[i]);
                     if("@EVERYONE".equals(s)){recipients=all;break;}
                     else if("@ACTIVE".equals(s))
                        {  String al=applet.getSharedRequester().fastx("cidlist","");
                           String[] list=cApplet.strTokenize(al,"~");
                           HashMap hm=new HashMap();
                           int ilen=list.length;
                           for(int a=0;a<ilen;a++)
                              {  int ix1;
                                 int ix2;
                                 if((ix1=list[a].indexOf(" User:"))!=-1)
                                    {  ix1+=6;
                                       if((ix2=list[a].indexOf("~",ix1))==-1)ix2=list[a].length();
                                       String s1=list[a].substring(ix1,ix2);
                                       String s2;
                                       if(s1.equalsIgnoreCase("sa")||s1.equalsIgnoreCase("sys")||s1.equalsIgnoreCase("sysadm"))s2="admin";
                                       else s2=s1;
                                       hm.put(s2,s2);
                                    }
                              }
                           Object[] oar=hm.keySet().toArray();
                           for(int a=0;a<oar.length;a++)
                              {  recipients=cApplet.strcat(recipients,",",(String)oar[a]);
                              }
                        }
                     else recipients=cApplet.strcat(recipients,",",s);
                     i++;
                  }
               FastX.Msg msg=new FastX.Msg(cApplet.USER,recipients,SUBJ.getText(),getText("CONTENT"));
               String reply=cApplet.fastX().fastx("flance","Command=msg\u0007_msg="+cApplet.string2WEB(msg.serverForm()));
               return (reply!=null);
            }
      }
  }
