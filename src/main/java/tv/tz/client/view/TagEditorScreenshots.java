/*
 * Lets the user attach screenshot image files, either chosen through a multi-select file chooser
 * or dropped onto the editor, and lists them as rows that can be previewed or removed. Two
 * parallel lists hold the state: the chosen files and, at the same index, the loaded
 * ContentScreenshots, with null marking a file that failed to load. Adding files goes through
 * createImageList, which reloads every file and then calls updateImageList to rebuild the rows
 * from both lists. Callers read the result through getScreenshoots, isContainsImages and
 * isContainsMistake.
 */
package tv.tz.client.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;

import tv.tz.catalog.ImageUtil;
import tv.tz.catalog.content.filter.AbstractInfoField;
import tv.tz.catalog.content.model.ImageTypeEnum;
import tv.tz.catalog.content.model.catalog.ContentScreenshots;
import tv.tz.catalog.model.ImageModel;
import tv.tz.client.model.Model;

public class TagEditorScreenshots extends TagEditor {
  private JPanel screenshootsPanel;

  private List<File> listScreenshootsFiles;
  private List<ContentScreenshots> listContentScreenshots;
  private JScrollPane maneScroll;
  private boolean necessarily;
  private JButton browseScreenshootsButton;
  private Model model;
  private Window parent;
  
  /**
   * Если true то поле обязательно к заполнени.
   */
  public boolean isNecessarily() {
    return necessarily;
  }
  
  /**
   * Only stores collaborators and sets label texts here; maneScroll is the outer scroll pane that
   * receives wheel movement the inner list cannot use. The drop handler is installed so files
   * dragged onto the editor go through the same reload path as the chooser.
   */
  public TagEditorScreenshots(Window parent, JScrollPane scrollPane, Model model) {
    this.parent = parent;
    this.model = model;
    maneScroll = scrollPane;
    typeNameLabel.setText("Скриншоты");
    typeNameLabel.setName("Label.TagEditor");
    typeNameLabel.setFont(font);
    noticeLabel.setText("должны быть больше 368px по высоте и/или 641px по ширине");
    noticeLabel.setForeground(new Color(9868950));
    noticeLabel.setVisible(true);
    setTransferHandler(handler);
  }

  /**
   * @param necessarily Если true то поле обязательно к заполнени.
   */
  public void init(boolean necessarily) {
    this.necessarily = necessarily;
    if (necessarily) {
      typeNameLabel.setIcon(new ImageIcon(FirstView.loadImage("necessaryField.png")));
      typeNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
      typeNameLabel.setVerticalTextPosition(SwingConstants.TOP);
      typeNameLabel.setHorizontalTextPosition(SwingConstants.LEFT);
    }
  }
  
  /**
   * Creates both lists, the add button and the list panel before calling updateImageList, which
   * needs all of them; the panel sits in a fixed 90 px high scroll pane that only scrolls
   * vertically.
   */
  protected void createValueField() {
    listScreenshootsFiles = new ArrayList<File>(); //лист из путей файлов скриншотов
    listContentScreenshots = new ArrayList<ContentScreenshots>();
    
    browseScreenshootsButton = new JButton("Добавить скриншоты");
    browseScreenshootsButton.setName("Button.Watch.Old");
    browseScreenshootsButton.setFont(font);
    browseScreenshootsButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        JFileChooser jFileChooser = FileChooser.getPreviewInstance();
        jFileChooser.setMultiSelectionEnabled(true);
        jFileChooser.setCurrentDirectory(new File(model.getFileDirectory()));
        int returnVal = jFileChooser.showOpenDialog(TagEditorScreenshots.this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          // Remembers the chosen directory in the model so the next dialog opens there.
          model.setFileDirectory(jFileChooser.getCurrentDirectory().getAbsolutePath());
          File[] files = jFileChooser.getSelectedFiles();
          // New files are appended to the existing list, and createImageList then reloads all of
          // them.
          listScreenshootsFiles.addAll(Arrays.asList(files));
          createImageList();
        }
      }
    });
    
    screenshootsPanel = new JPanel();
    screenshootsPanel.setLayout(new GridBagLayout());       
    
    updateImageList();
    
    final JScrollPane scrollScreenshoots = new JScrollPane(screenshootsPanel, 
      javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
      javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scrollScreenshoots.getVerticalScrollBar().setName("ScrollBar.White");
    scrollScreenshoots.getVerticalScrollBar().setUnitIncrement(10);
    Dimension dimension = new Dimension(10, 90);
    scrollScreenshoots.setPreferredSize(dimension);
    scrollScreenshoots.setSize(dimension);   
    scrollScreenshoots.setOpaque(false);
    scrollScreenshoots.getViewport().setOpaque(false);
    
    // Pass the wheel to the main scroll pane when the list can't scroll any further
    scrollScreenshoots.addMouseWheelListener(new MouseWheelListener() {
      
      @Override
      public void mouseWheelMoved(MouseWheelEvent event) {        
        // Negative rotation means scrolling up and positive means down; the outer pane moves only
        // when the inner bar is hidden or already at the matching end.
        int wheelRotation = event.getWheelRotation();
        JScrollBar verticalScrollBar = scrollScreenshoots.getVerticalScrollBar();
        if (!scrollScreenshoots.getVerticalScrollBar().isVisible()) {
          moveMainScroll(wheelRotation);          
        } else {
          int value = verticalScrollBar.getValue();
          // The bar's height stands in for the visible extent, so value equal to maximum is
          // treated as the bottom position.
          int maximum = verticalScrollBar.getMaximum() - verticalScrollBar.getHeight();
          if (wheelRotation < 0 && value == 0) {
            moveMainScroll(wheelRotation);
          } else {
            if (wheelRotation > 0 && value == maximum) {
              moveMainScroll(wheelRotation);
            }
          }
        }
      }

      private void moveMainScroll(int wheelRotation) {
        // Each notch moves the outer pane by half the list's preferred height: with the 90 px
        // height, a rotation of -2 moves it up by 90 px.
        double value = maneScroll.getVerticalScrollBar().getValue() 
          + wheelRotation * (scrollScreenshoots.getPreferredSize().getHeight() / 2);
        maneScroll.getVerticalScrollBar().setValue((int)value);
      }
      
    });

    
    JPanel panelWhite = new JPanel();
    panelWhite.setLayout(new GridBagLayout());
    panelWhite.setName("TextField.White");
       
    panelWhite.add(scrollScreenshoots, new 
      GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, 
        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
    GridBagConstraints gbc_txtTagvalue = new GridBagConstraints();
    gbc_txtTagvalue.weightx = 10;
    gbc_txtTagvalue.fill = GridBagConstraints.HORIZONTAL;
    gbc_txtTagvalue.gridx = 0;
    gbc_txtTagvalue.gridy = 1;
    gbc_txtTagvalue.insets = new Insets(0, 5, 5, 0);
    gbc_txtTagvalue.anchor = GridBagConstraints.WEST;
    add(panelWhite, gbc_txtTagvalue);    
  }

  /**
   * Rebuilds every row from scratch. For each file index it reads listContentScreenshots.get(i),
   * so both lists must have the same length and order. mistake is reset first, so afterwards it
   * reflects only the current list.
   */
  public void updateImageList() {
    screenshootsPanel.removeAll();
    mistake = false;
    final Font font = PTSansFont.REGULAR.getFont(13);
    int i = 0;
    for (File file : listScreenshootsFiles) {
      final JLabel screenshootsLabel = new JLabel();
      screenshootsLabel.setName("TextField.FileName"); 
      screenshootsLabel.setFont(font);     
            
      final boolean notCorrect;
      if (listContentScreenshots.get(i) == null) {        
        screenshootsLabel.setText("Неправильный формат изображения!");
        notCorrect = true;        
      } else {
        screenshootsLabel.setText((i + 1) + ". " + file.getName());        
        notCorrect = false;
      } 
      // j keeps this row's index for the listeners below; i is incremented for the next row.
      final int j = i++;
      final JButton watchScreenshoot = new JButton("Посмотреть");
      watchScreenshoot.setName("Button.Watch.Old");
      watchScreenshoot.setFont(font);
           
      final JButton deleteScreenshoot = new JButton("Удалить");
      deleteScreenshoot.setName("Label.RedText");
      deleteScreenshoot.setFont(font);
      deleteScreenshoot.addMouseListener(new MouseAdapter() {
        public void mouseClicked(java.awt.event.MouseEvent evt) {         
          // Removes the same index from both lists to keep them paired, then rebuilds the rows
          // without reloading any image.
          listScreenshootsFiles.remove(j);
          listContentScreenshots.remove(j);
          updateImageList();
        }
      });
      
      watchScreenshoot.addMouseListener(new MouseAdapter() {
        // Each view button keeps its own dialog; later clicks reuse it through setNewPicture
        // instead of creating a new window.
        private OneImageDialog imageDialog;

        @Override
        public void mouseClicked(MouseEvent e) {
          Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
          int screenWidth = screenSize.width;
          int screenHeight = screenSize.height;
          int width = 300;
          int height = 400;
          BufferedImage bigImage = null;
          String title = "Неверный формат изображения";
          try {
            File fileImage = listScreenshootsFiles.get(j);
            bigImage = ImageUtil.fileToImage(fileImage);
            // The dialog is the image size plus a 38 px and 100 px margin, clamped to the screen:
            // a 1920x1080 image on a 1920x1080 screen gives 1958x1180, clamped to 1920x1080, then
            // placed at 0,0 by the centering below.
            width = bigImage.getWidth() + 38;  
            height = bigImage.getHeight() + 100;
            if (width > screenWidth) {
              width = screenWidth;
            }
            if (height > screenHeight) {
              height = screenHeight;
            }
            title = fileImage.getName();
            if (imageDialog == null) {
              imageDialog = new OneImageDialog(parent, title, width, height, 
                "", "", bigImage, null, 
                TypeAnswerButton.OK, null, new DialogListener() {        
                  public void clickButton3() {}
                  public void clickButton2() {
                    imageDialog.setVisible(false);
                  }
                  public void clickButton1() {}
                }
              );
            } else {
              imageDialog.setNewPicture(title, bigImage);
            }
            imageDialog.setBounds((screenWidth - width) / 2, (screenHeight - height) / 2, 
              width, height);
            imageDialog.setVisible(true);
          } catch (IOException ioe) {
            log.error("Cannot find image", ioe);
          } catch (Exception ex) {
            log.error("Cannot show image", ex);
            if (imageDialog != null) {
              imageDialog.setVisible(false);
            }
          } catch (OutOfMemoryError err) {
            log.error("Cannot read image", err);
          }
        }
      });
      // Both buttons start hidden and appear on hover; the view button never appears for a row
      // that failed to load. Each button restores visibility on its own mouseEntered, because
      // moving onto a child that has mouse listeners sends mouseExited to panelFirst.
      deleteScreenshoot.setVisible(false);
      deleteScreenshoot.addMouseListener(new MouseAdapter() {
        public void mouseEntered(java.awt.event.MouseEvent evt) {
          deleteScreenshoot.setVisible(true);
          if (!notCorrect) {
            watchScreenshoot.setVisible(true);
          }
        }
      });
      watchScreenshoot.setVisible(false);
      watchScreenshoot.addMouseListener(new MouseAdapter() {
        public void mouseEntered(java.awt.event.MouseEvent evt) {
          deleteScreenshoot.setVisible(true);
          if (!notCorrect) {
            watchScreenshoot.setVisible(true);
          }
        }
      });
      JPanel panelSecond = new JPanel();           
      panelSecond.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
      panelSecond.add(watchScreenshoot);      
      panelSecond.add(deleteScreenshoot);
      
      final JPanel panelFirst = new JPanel();
      panelFirst.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 2));  
      panelFirst.add(screenshootsLabel);
      panelFirst.add(panelSecond);
      panelFirst.addMouseListener(new MouseAdapter() {
        public void mouseEntered(java.awt.event.MouseEvent evt) {
          deleteScreenshoot.setVisible(true);
          if (!notCorrect) {
            watchScreenshoot.setVisible(true);
          }
        }
        // Leaving the row hides both buttons again.
        public void mouseExited(java.awt.event.MouseEvent evt) {
          deleteScreenshoot.setVisible(false);
          watchScreenshoot.setVisible(false);
        }                  
      });
      // One failed row is enough to flag the whole editor as having a mistake.
      if (notCorrect) {
        mistake = true;
      }
      screenshootsPanel.add(panelFirst, 
        new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, 
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                new Insets(0, 0, 0, 0), 0, 0)); 
    }
    // The add button always comes after the rows. The empty label after it takes a share of the
    // spare height, so the rows stay packed at the top.
    screenshootsPanel.add(browseScreenshootsButton, new GridBagConstraints(0, 
      GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, 
      GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    screenshootsPanel.add(new JLabel(), new GridBagConstraints(0, 
      GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, 
      GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    // Needed after removeAll and add, so the panel lays out and repaints its new children.
    screenshootsPanel.validate();
    screenshootsPanel.repaint();
  }
  
  /**
   * Returns null; the screenshots are handed out through getScreenshoots.
   */
  @Override
  public AbstractInfoField getTag() {
    return null;
  }
  
  /**
   * Accepts any drop. A transfer that is not a file list fails with UnsupportedFlavorException,
   * and importData returns false. Dropped files are appended and the whole list is reloaded, like
   * the chooser path.
   */
  private TransferHandler handler = new TransferHandler() {
        
    public boolean canImport(TransferSupport support) {
        return true;
    }
    
    @SuppressWarnings("unchecked")
    public boolean importData(TransferSupport support) {
        if(!canImport(support)) {
            return false;
        }
        Transferable t = support.getTransferable();
        try {
            List<File> files = (List<File>)t.getTransferData(DataFlavor.javaFileListFlavor);
            listScreenshootsFiles.addAll(files);
            createImageList();
            return true;
        } catch(UnsupportedFlavorException e) {
            return false;
        } catch(IOException e) {
            return false;
        }
    }
  };
  
  /**
   * Rebuilds listContentScreenshots by loading every file again, not only the new ones. A load
   * that throws IOException, NullPointerException or OutOfMemoryError, or that returns null or an
   * empty array, adds a null entry. Otherwise element 0 becomes the small image and element 1 the
   * large one.
   */
  private void createImageList() {
    listContentScreenshots.clear();
    for (File file : listScreenshootsFiles) {
      // Null files are skipped and get no entry.
      if (file == null) {
        continue;
      }
      ImageModel[] imgBytes = null;
      try {
        imgBytes = ImageUtil.loadImage(file, true, ImageTypeEnum.SCREEN_SHOOT);    
      } catch (IOException e1) {
        log.info("", e1);
      } catch (NullPointerException e1) {
        log.info("", e1);
      } catch (OutOfMemoryError err) {
        log.error("Cannot read image", err);
      }
      if (imgBytes == null || imgBytes.length == 0) {
        listContentScreenshots.add(null);
      } else {
        ContentScreenshots screenshoot = new ContentScreenshots();
        screenshoot.setLargeScreenshoot(imgBytes[1]);
        screenshoot.setSmallScreenshoot(imgBytes[0]);
        listContentScreenshots.add(screenshoot);
      }
    }
    updateImageList();
  }

  /**
   * An empty list is reported as null rather than an empty list; otherwise the editor's own list
   * is returned, not a copy.
   */
  public List<ContentScreenshots> getScreenshoots() {
    if (listContentScreenshots == null || listContentScreenshots.size() == 0) {
      return null;
    } 
    return listContentScreenshots;
  }  
  
  
  /**
   * True as soon as one file loaded successfully, even if others failed.
   */
  public boolean isContainsImages() {
    if (listContentScreenshots != null) {
      for (ContentScreenshots contentScreenshots : listContentScreenshots) {
        if (contentScreenshots != null) {
          return true;
        }        
      }
    }
    return false;
  }
  
  
  /**
   * True as soon as one file failed to load.
   */
  public boolean isContainsMistake() {
    if (listContentScreenshots != null) {
      for (ContentScreenshots contentScreenshots : listContentScreenshots) {
        if (contentScreenshots == null) {
          return true;
        }        
      }
    }
    return false;
  }
}
