/*
 * Shows a screenshot dialog: a large viewer on top and a canvas strip below that draws up to six
 * thumbnails between left and right arrows. setContentDetails resets the state, fills listSmallId
 * and listLargeId from subclass lookups, asks the subclass to fetch all thumbnails, and calls
 * update. Fetched images come back through addImage, which caches them in mapImage by catalog id
 * and refreshes both views. Clicking a thumbnail stores its large id in currentBigImageId and
 * requests that image, which later arrives through addImage. init must run first, since the other
 * methods use the components it builds; update and addImage synchronize on the dialog.
 */
package tv.tz.client.view;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.tz.catalog.content.model.ImageTypeEnum;
import tv.tz.catalog.model.ImageModel;
import tv.tz.client.Platform;
import tv.tzf.anthology.data.Item;
import tv.tzf.anthology.model.AnthologyModel;

public abstract class AbstractScreenshootBrowser extends AbstractDialog {
    
    private static final Logger log = LoggerFactory.getLogger(AbstractScreenshootBrowser.class);
    
    private static final long serialVersionUID = -7776828827508498039L;
    /**
     * isOnline returns this flag; when true, large images are requested through
     * doOnlineScreenShootEvent and shown by addImage, otherwise they are read straight from
     * mapImage.
     */
    private final boolean online = true;
    // images cache
    protected Map<Long, ImageModel> mapImage = new HashMap<Long, ImageModel>();
    /**
     * Thumbnail ids and large ids are used as parallel lists: index i in listSmallId and in
     * listLargeId refers to the same screenshot, so the canvas and the click handler look up one
     * list by the other's index.
     */
    protected List<Long> listSmallId;
    protected List<Long> listLargeId;
    // current big on big viewer
    protected Long currentBigImageId;
    /**
     * Index of the first thumbnail shown on the strip; setContentDetails resets it to 0, and each
     * arrow click moves it by one.
     */
    protected int scrollPosition = 0;
    // components
    protected Canvas downCanvas;
    protected JPanel rootPanel;
    private int indent = 31; // отступ для стрелок со всех сторон

    /**
     * Fixed size of the thumbnail canvas; its width also decides where the right arrow is drawn
     * and hit-tested.
     */
    private Dimension dimensionScroll = new Dimension(661, 111);

    private JLabel bigViewerLabel;

    private WaitComponentWrapper waitComponentWrapper;
    protected JPanel topPanel;
    /**
     * Rebuilt on every canvas paint from listSmallId and mapImage, so a null entry means that
     * thumbnail is not cached yet.
     */
    private List<ImageModel> listSmallImage;
    
    public AbstractScreenshootBrowser(String title, int width, int height, boolean closeButton, Platform platform){
        super(title, width, height, closeButton, platform);
    }

    /**
     * Builds the components and wires their listeners; call it once before setContentDetails or
     * addImage, which use bigViewerLabel, downCanvas and waitComponentWrapper.
     */
    public void init() {
        getCloseButton().addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent arg0) {
                actionEscButton();
            }
        });

        /*
         * Большой экран фильма, вверху в окне
         */
        bigViewerLabel = new JLabel();
        
        // The large viewer is sized to the full screenshot size from ImageTypeEnum, so the label
        // keeps its size while no icon is set.
        int width = ImageTypeEnum.SCREEN_SHOOT.getWidth();
        int height = ImageTypeEnum.SCREEN_SHOOT.getHeight();

        bigViewerLabel.setPreferredSize(new Dimension(width, height)); // размеры изображения - как на экране фильма
        topPanel = new JPanel();
        Dimension dimensionTopPanel = new Dimension(661, 378);// (ширина, высота)
        topPanel.setPreferredSize(dimensionTopPanel); 
        topPanel.setMinimumSize(dimensionTopPanel);
        topPanel.setSize(dimensionTopPanel);
        bigViewerLabel.setVerticalAlignment(JLabel.TOP);
        bigViewerLabel.setHorizontalAlignment(JLabel.CENTER);
        topPanel.setLayout(new GridBagLayout());
        topPanel.add(bigViewerLabel,new GridBagConstraints(0, 0, 1, 1, 0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(10, 10, 0, 10), 0, 0));
        
        // The wrapper puts the top panel under a wait panel, which update and addImage show while
        // the current large image is missing from mapImage.
        waitComponentWrapper = new WaitComponentWrapper();
        waitComponentWrapper.warpComponent(topPanel);

        listSmallImage = new ArrayList<ImageModel>();
        
        /*
         * Скроллер с картинками, вывод по заданной позиции
         */
        downCanvas = new Canvas() {

            @Override
            public void paint(Graphics g) {
                // paint reads listSmallId and listLargeId, so it expects setContentDetails to have
                // filled them.
                setPreferredSize(dimensionScroll); // ширина, высота
                setSize(dimensionScroll);
                
                int smallWidth = ImageTypeEnum.SCREEN_SHOOT.getSmallWidth();
                int smallHeight = ImageTypeEnum.SCREEN_SHOOT.getSmallHeight();
                
                int countImages = listSmallId.size();

                // фон скроллера
                g.setColor(new Color(0x1f1f1f));
                g.fillRect(0, 0, downCanvas.getWidth(), smallHeight + 20);

                
                // принудительно перерезолвим очередную порцию изображений!!!
                listSmallImage.clear();
                // Copies from the cache in list order, so that index i in listSmallImage lines up
                // with index i in listSmallId and listLargeId.
                for (Long imageId : listSmallId){
                    ImageModel image = mapImage.get(imageId);
                    listSmallImage.add(image); 
                }

                // отрисовка изображений
                int i = scrollPosition;
                // Shows at most six thumbnails starting at scrollPosition; if that window runs
                // past the end, it is pulled back to the last six. For 8 images and scrollPosition
                // 4, j becomes 8 and i becomes 2, drawing indices 2 to 7; for 3 images, i is 0 and
                // j is 3.
                int j = i + 6;
                if (j > countImages) {
                    j = countImages;
                    j = countImages;
                    i = countImages - Math.min(6, countImages);
                }
                
                int x = indent;
                for (; i < j; i++) {
                    // A null entry draws the loading text and an entry without bytes draws the
                    // not-found text; each case still advances x by one slot, so later thumbnails
                    // keep their places.
                    ImageModel imageModel = listSmallImage.get(i);

                    if (imageModel != null) {
                        byte[] imgByte = imageModel.getImgByte();
                        if (imgByte != null){
                            // отрисовка полученной картинки
                            Image image = new ImageIcon(imgByte).getImage();

                            g.drawImage(image, x, 10, smallWidth, smallHeight, null);
                            
                            // проверяем - отображена ли "большая" картинка в данный момент
                            if(listLargeId.get(i).equals(currentBigImageId)){
                                // рисуем рамку вокруг картинки скроллера, если она соответствует отображаемой в большом окне
                                g.setColor(new java.awt.Color(0xcd2352));
                                g.drawRect(x - 1, 9, smallWidth + 1, smallHeight + 1);
                                g.drawRect(x - 2, 8, smallWidth + 3, smallHeight + 3);
                            }
                            // Each slot takes the thumbnail width plus a 10 pixel gap, starting at
                            // indent.
                            x += smallWidth + 10;
                        } else {
                            setComponentFont(g);
                            g.setColor(Color.WHITE);
                            g.drawString(new String("Изображение"), x + 5, 5 + smallHeight / 2);
                            g.drawString(new String("не найдено..."), x + 5, 25 + smallHeight / 2);
                            x += smallWidth + 10;
                        }
                    } else {
                        setComponentFont(g);
                        g.setColor(Color.WHITE);
                        g.drawString(new String("Загрузка..."), x + 5, 10 + smallHeight / 2);
                        x += smallWidth + 10;
                    }
                }
                // стрелка "назад" (влево)
                Image imageLeft = loadImage("0-left.png");  
                // Arrows are drawn last, over any thumbnail that reaches under them; the left one
                // starts at indent, and the right one ends indent plus 3 pixels from the canvas
                // edge.
                g.drawImage(imageLeft, indent, 10, imageLeft.getWidth(null), imageLeft.getHeight(null), null);
                // стрелка "далее" (вправо)
                Image imageRight = loadImage("0-right.png"); 
                int widthRight = imageRight.getWidth(null);
                g.drawImage(imageRight, (downCanvas.getWidth() - widthRight - indent - 3), 10, widthRight, imageRight.getHeight(null),null);

                
                // Also revalidates and repaints the top panel on each canvas paint, so the viewer
                // refreshes together with the strip.
                topPanel.validate();
                topPanel.repaint();
            }
        };
        downCanvas.setPreferredSize(dimensionScroll); // ширина, высота
        downCanvas.setSize(dimensionScroll);
        downCanvas.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                log.info("canvas press " + e.getX());

                int countImages = listSmallId.size();
                int x = e.getX();
                // With the 661 pixel width and indent 31, rightSide is 630: x from 31 to 61 hits
                // the left arrow, x from 600 to 630 hits the right arrow, and x from 61 to 600
                // hits the thumbnails.
                int rightSide = (int) dimensionScroll.getWidth() - indent;

                if (x >= indent && x <= indent + 30) { // нажатие на "<<"
                    if (scrollPosition > 0) {
                        scrollPosition--;
                        downCanvas.repaint();
                    } // иначе уже на начальной позиции!
                } else if (x >= (rightSide - 30) && x <= rightSide) { // нажатие
                    // на ">>"
                    if (scrollPosition < (countImages - 6)) {
                        // Allowed only while scrollPosition is below the count minus six, so with
                        // 8 images it stops at 2, when the last thumbnail sits in the sixth slot.
                        scrollPosition++;
                        log.info(scrollPosition + "");
                        downCanvas.repaint();
                    }
                } else if (x >= (indent + 30) && x <= (rightSide - 30)) {
                    // Slots are hit-tested as 101 pixels wide measured from indent, offset by
                    // scrollPosition. For x = 140 and scrollPosition 2, (140 - 31) / 101 = 1, so
                    // position is 3.
                    int position = (x - indent) / (86 + 15) + scrollPosition;
                    // меняем большой экран!

                    log.info("position " + scrollPosition + " " + (x / 101) + " " + position);

                    if (position < countImages) {
                        
                        // сохранить айдишник большой картинки
                        currentBigImageId = listLargeId.get(position);
                        
                        // Online, the viewer changes only when the requested image reaches
                        // addImage, and the canvas frame moves then as well, because addImage
                        // repaints the strip.
                        if(isOnline()){
                            // запросить большую картинку
                            doOnlineScreenShootEvent(this, currentBigImageId);
                        } else {
                            downCanvas.repaint();
                            // сразу поставить новую полученную из кеша картинку
                            ImageModel bigImage = mapImage.get(currentBigImageId);
                            
                            if (bigImage != null) {
                                ImageIcon bigImageIcon = new ImageIcon(bigImage.getImgByte());
                                
                                bigViewerLabel.setIcon(bigImageIcon);
    
                                if (log.isDebugEnabled()) {
                                    log.debug("bigViewer added image " + bigImage.getCatalogId());
                                }
                            }
                        }
                    }
                }
            }
        });
        
        rootPanel = new JPanel();
        rootPanel.setLayout(new GridBagLayout());
        // The wait wrapper holding the top panel goes in row 0 and the thumbnail strip in row 1;
        // setRestPanel hands rootPanel to the dialog.
        rootPanel.add(waitComponentWrapper, new GridBagConstraints(0, 0, 1, 1, 0, 0.2, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        rootPanel.add(downCanvas, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        setRestPanel(rootPanel);

    }

    protected abstract void setComponentFont(Graphics g);

    protected abstract Image loadImage(String string);

    @Override
    protected void actionEscButton() {
        // Runs on the Swing event thread; clearing the icon keeps the old screenshot from showing
        // when the dialog opens again.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                bigViewerLabel.setIcon(null);
                setVisible(false);
            }
       });
    }

    /**
     * Выбирает первую большую картинку, если она ещё не выбрана, и обновляет отображение.
     */
    protected synchronized void update() {
        // Chooses the first large id only when nothing is chosen yet, so later calls keep the
        // user's selection; setContentDetails sets currentBigImageId to null, so new content
        // starts at index 0.
        if (listLargeId != null && currentBigImageId == null && listSmallId.size() != 0) {
            currentBigImageId = listLargeId.get(0);

            // в онлайне запросить изображение
            if (isOnline()) {
                doOnlineScreenShootEvent(this, currentBigImageId);
            }
        }

        // The wait panel stays visible until the current large image is in mapImage.
        ImageModel bigImage = mapImage.get(currentBigImageId);
        
        if (bigImage != null) {
            waitComponentWrapper.getWaitPanel().setVisible(false);
            
            // Online, only the wait panel changes here; the icon is set later by addImage.
            if (!isOnline()) {
                byte[] imgByte = bigImage.getImgByte();
                if (imgByte != null) {
                    ImageIcon bigImageIcon = new ImageIcon(imgByte);
                    bigViewerLabel.setIcon(bigImageIcon);
                } else {
                    bigViewerLabel.setText("<html><p style=\"color:#ffffff\">Изображение не найдено</p></html>");
                    log.warn("Exception loading image with id={}", bigImage.getCatalogId());
                }
                if (log.isDebugEnabled()) {
                    log.debug("bigViewer added image " + bigImage.getCatalogId());
                }
            }

        } else {
            waitComponentWrapper.getWaitPanel().setVisible(true);
        }
        
        downCanvas.validate();
        downCanvas.repaint();
        
        // Refreshes both the strip and the dialog, since the selection frame and the wait panel
        // may have changed.
        validate();
        repaint();
    }
    
    
    protected abstract void doOnlineScreenShootEvent(Object sender, Long imageId);

    /*
     * Устанавливаем картинки для отображения скриншотов. Сбрасываем кеш,
     * позицию скроллера и текущую большую картинку.
     */
    public void setContentDetails(AnthologyModel contentDetails, Long correctItemId) {
        // Order matters: the cache and the selection are cleared before the new id lists are read
        // and before doAllThumbsEvent, so images arriving through addImage are matched against the
        // new lists.
        setContentDetails(contentDetails);

        scrollPosition = 0;

        mapImage.clear();
        // сбросить отображаемую!
        currentBigImageId = null;

        listSmallId = getSmallScreenshots(correctItemId);
        listLargeId = getLargeScreenShots(correctItemId);

        // Null lists from the subclass become empty lists, so later size and contains calls work
        // and the canvas draws no thumbnails.
        if (listSmallId == null){
            listSmallId = new ArrayList<Long>();
        }
        if (listLargeId == null){
            listLargeId = new ArrayList<Long>();
        }
        // Thumbnails are requested only when there is at least one large id; update then chooses
        // index 0 and, online, requests that large image.
        if (listLargeId != null &&! listLargeId.isEmpty()) {
            Item anthology = contentDetails.getItems().getById(correctItemId);
            // грузим все изображения в контекст
            doAllThumbsEvent(this, anthology, contentDetails);
        }

        update();
    }
    protected abstract void setContentDetails(AnthologyModel contentDetails);

    protected abstract void doAllThumbsEvent(AbstractScreenshootBrowser abstractScreenshootBrowser, Item anthology, AnthologyModel contentDetails);

    protected abstract List<Long> getLargeScreenShots(Long itemId);

    protected abstract List<Long> getSmallScreenshots(Long itemId);
    
    /*
     * Добавляем в общий список все полученные изображения!
     */
    public synchronized void addImage(ImageModel image) {
        
        try {
            // The label is cleared on every call, even for images that are in neither list; the
            // block below sets it again only when the current large image is cached.
            bigViewerLabel.setIcon(null); // убрать старую картинку в любом случае!
            bigViewerLabel.setText(null);
            
            Long imageId = image.getCatalogId();
            boolean updateAccess = false;
            
            // Images whose id is in neither list are dropped, and a repeated id replaces the
            // cached entry.
            if (listSmallId.contains(imageId) || listLargeId.contains(imageId)) {
                
                // update runs only on the first arrival of a thumbnail id, which is where it may
                // choose the first large image and request it.
                if(! mapImage.containsKey(imageId) && listSmallId.contains(imageId)){
                    updateAccess = true;
                }
                
                // добавим в кеш только что полученный элемент
                mapImage.put(imageId, image);
                if(updateAccess){
                    update();
                }
            }
                
                // Shows the current large image if it is cached, or the not-found text when it has
                // no bytes; a missing entry shows the wait panel instead.
                if (currentBigImageId != null) {
                    ImageModel bigImage = mapImage.get(currentBigImageId);

                    if (bigImage != null) {
                        waitComponentWrapper.getWaitPanel().setVisible(false);
                        
                        byte[] imgByte = bigImage.getImgByte();
                        if (imgByte != null) {
                            ImageIcon bigImageIcon = new ImageIcon(imgByte);
                            bigViewerLabel.setIcon(bigImageIcon);
                        } else {
                            bigViewerLabel.setText("<html><p style=\"color:#ffffff\">Изображение не найдено!</p></html>");
                            log.warn("Image with id={} not contains data", imageId);
                        }
                        if (log.isDebugEnabled()) {
                            log.debug("bigViewer added image " + bigImage.getCatalogId());
                        }
                    } else {
                        waitComponentWrapper.getWaitPanel().setVisible(true);
                    }
                }

                downCanvas.validate();
                downCanvas.repaint();

        } catch (Exception e) {
            // Any exception is only logged, so a bad image leaves the views as they were at that
            // point.
            log.error("error in adding image to screenshoots " + e);
        }
    }
    
    /**
     * Subclasses can override this to change how large images are fetched and shown.
     */
    protected boolean isOnline(){
        return online;
    }
}
