/*
 * Builds the byte data for printing one order as two identical receipt copies, and implements
 * PrintDataSource so a printer connection can ask for the bytes when needed. getPrintData picks a
 * 58 mm or 80 mm Printer and writes each copy through a fixed sequence of font, alignment, text
 * and divider calls. It takes the accumulated bytes out with getDataAndReset and, at the end,
 * getDataAndClose. Text comes from a WaitOrderBean (order index, order id, item rows) and an
 * OrderDetailBean (shop, times, note, receiver, money). On success the result has three entries;
 * if anything throws, it is empty.
 */
package com.sellerio.shop.home.model;

import android.content.Context;

import com.sellerio.shop.util.printer.PrintDataSource;
import com.sellerio.shop.util.printer.Printer;
import com.sellerio.shop.util.printer.Printer58Mm;
import com.sellerio.shop.util.printer.Printer80Mm;
import com.sellerio.shop.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/*
 *打印小票构造
 */
public class ReceiptBuilder implements PrintDataSource {
    private Context context;                    // 上下文
    private String deviceAddress;               // 设备地址
    /**
     * Passed to the Printer constructor as its second argument, separately from the paperWidthMm
     * argument that getPrintData uses to choose the printer class.
     */
    private int paperWidth;                     // 打印纸宽度
    /**
     * Passed to the Printer constructor as its first argument.
     */
    private int printDensity;                   // 打印浓度
    /**
     * Supplies the order index, order id and goods list; a null goods list makes getPrintData
     * throw inside its try and return an empty list.
     */
    private WaitOrderBean waitOrder;            // 打印主体订单详情
    /**
     * Supplies every other printed value; a null bean here also ends in an empty result.
     */
    private OrderDetailBean orderDetail;        // 打印详情主体

    /**
     * Only stores references and prints or checks nothing, so any change made to the two beans
     * before getPrintData runs shows up on the receipt.
     */
    public ReceiptBuilder(Context context, WaitOrderBean waitOrder, OrderDetailBean orderDetail,
                          String deviceAddress, int paperWidth, int printDensity) {
        this.context = context;
        this.deviceAddress = deviceAddress;
        this.paperWidth = paperWidth;
        this.printDensity = printDensity;
        this.waitOrder = waitOrder;
        this.orderDetail = orderDetail;
    }

    /**
     * Exactly 58 selects Printer58Mm, and any other width, such as 80 or 76, falls to Printer80Mm.
     * A new Printer is built on each call, so no state carries over between calls. On success
     * three entries are added: one right after the opening init, one after both copies, and one
     * after feedPaperCut.
     */
    @Override
    public List<byte[]> getPrintData(int paperWidthMm) {
        // One counter serves both item loops; each loop resets it to 0.
        int i;
        List<byte[]> dataList = new ArrayList<>();
        try {
            Printer printer;
            if (paperWidthMm == 58) {
                printer = new Printer58Mm(printDensity, this.paperWidth);
            } else {
                printer = new Printer80Mm(printDensity, this.paperWidth);
            }
            /*******************************************************第一联*******************************************************/
            printer.init();
            // First entry is taken before any receipt text is written, so it holds only what the
            // opening init produced.
            dataList.add(printer.getDataAndReset());
            /*商主店铺体*/
            printer.init();
            printer.setFontNormal();
            printer.setAlign(1);                   // 居中对齐
            printer.printText("优品商城");
            printer.printLineFeed();                     // 换行
            printer.printLineFeed();                     // 换行
            printer.setFontDoubleSize();                    // 字体大小倍高倍宽
            printer.setAlign(0);                   // 左对齐
            // Header is # followed directly by the order index and then the shop name with no
            // separator, e.g. index 12 and shop Alpha print as #12Alpha.
            printer.printText("#" + waitOrder.getOrderindex() + orderDetail.getShopname());
            printer.printLineFeed();                     // 换行

            printer.setFontNormal();
            printer.printDivider();
            printer.printLineFeed();                     // 换行
            /*****支付方式 ****/
            printer.setFontDoubleSize();                    // 字体大小倍高倍宽
            printer.printText("已在线支付");
            printer.printLineFeed();                     // 换行
            /*换行字体大小设置还原*/
            printer.setFontNormal();
            printer.printDivider();
            printer.printLineFeed();                     // 换行

            /* 订单信息 */
            printer.setFontDoubleWidth();                    // 字体大小倍宽
            printer.setFontDoubleSize();                    // 字体大小倍高倍宽
            // Concatenation turns a null value into the text null, so a missing required time
            // prints as 送达时间:null.
            printer.printText("送达时间:" + orderDetail.getRequiredsendtime());
            printer.printLineFeed();                     // 换行
            printer.printLineFeed();                     // 换行
            printer.printText("下单时间:" + orderDetail.getOrdercreatetime());
            printer.printLineFeed();                     // 换行
            printer.printText("订 单 号:" + waitOrder.getOrderid());
            printer.printLineFeed();                     // 换行
            // Skipping the note when empty keeps the block at three lines in that case instead of
            // four.
            if (!StringUtil.isEmpty(orderDetail.getOrdernote())) {
                printer.printText("订单备注:" + orderDetail.getOrdernote());
                printer.printLineFeed();                     // 换行
            }

            printer.setFontNormal();
            printer.printDivider();
            printer.printLineFeed();                     // 换行
            /* 商品详情 */
            printer.setFontDoubleSize();                    // 字体大小倍高倍宽
            printer.setAlign(0);
            // Header row goes through the same three-column call as the item rows, so headings
            // share their column layout.
            printer.printThreeColumns("商品", "数量", "单价");
            printer.printLineFeed();

            // An empty list prints only the header row; a null list throws here and the whole
            // result is discarded.
            List<Goods> goods = waitOrder.getGoodslist();
            for (i = 0; i < goods.size(); i++) {
                printer.printThreeColumns(goods.get(i).getGoodsname(), goods.get(i).getGoodsnum(), goods.get(i).getGoodsprice());
                printer.printLineFeed();
            }
            /*金额资料*/
            printer.setFontNormal();
            printer.setAlign(0);
            printer.printDivider();
            printer.printLineFeed();
            // Discount is printed at normal size and the amount to pay at double size, each as a
            // label on the left and the stored string as the second column.
            printer.printTwoColumns("优惠：", orderDetail.getDiscountmoney());
            printer.printLineFeed();                                 // 换行
            printer.printDivider();
            printer.printLineFeed();
            printer.setFontDoubleSize();
            printer.printTwoColumns("实付：", orderDetail.getPaymoney());
            printer.printLineFeed();                                 // 换行
            printer.setFontNormal();
            printer.printDivider();
            printer.printLineFeed();
            printer.setFontDoubleWidth();
            printer.setAlign(0);
            /* 用户信息 */
            printer.setFontDoubleSize();                    // 字体大小倍高倍宽
            printer.printText("姓名:" + orderDetail.getReceivername());
            printer.printLineFeed();                     // 换行
            printer.printText("电话:" + orderDetail.getReceiverphone());
            printer.printLineFeed();                     // 换行
            printer.printText("地址:" + orderDetail.getReceiveraddress());
            printer.printLineFeed();                     // 换行
            printer.setFontNormal();
            printer.printDivider();
            printer.printLineFeed();                     // 换行
            /*商主店铺体*/
            printer.init();
            printer.setAlign(1);                   // 居中对齐
            printer.printText("优品商城");
            printer.printLineFeed();                     // 换行
            printer.setAlign(0);
            printer.setFontDoubleSize();                    // 字体大小倍高倍宽
            printer.printLineFeed();
            printer.printText("谢谢惠顾，欢迎下次光临");
            printer.printLineFeed();                     // 换行
            printer.printLineFeed();                     // 换行
            printer.printLineFeed();
            printer.printLineFeed();
            printer.printLineFeed();                     // 换行
            /*******************************************************第一联*******************************************************/
            /*******************************************************第二联*******************************************************/
            /*商主店铺体*/
            printer.init();
            printer.setFontNormal();
            printer.setAlign(1);                               // 居中对齐
            printer.printText("优品商城");
            printer.printLineFeed();                                 // 换行
            printer.printLineFeed();                                 // 换行
            printer.setFontDoubleSize();                                // 字体大小倍高倍宽
            printer.setAlign(0);
            printer.printText("#" + waitOrder.getOrderindex() + orderDetail.getShopname());
            printer.printLineFeed();                                 // 换行

            printer.setFontNormal();
            printer.printDivider();
            printer.printLineFeed();                                 // 换行
            /*****支付方式 ****/
            printer.setFontDoubleSize();                                // 字体大小倍高倍宽
            printer.printText("已在线支付");
            printer.printLineFeed();                                 // 换行
            /*换行字体大小设置还原*/
            printer.setFontNormal();
            printer.printDivider();
            printer.printLineFeed();                                 // 换行

            /* 订单信息 */
            printer.setFontDoubleWidth();                                // 字体大小倍宽
            printer.setFontDoubleSize();                                // 字体大小倍高倍宽
            printer.printText("送达时间:" + orderDetail.getRequiredsendtime());
            printer.printLineFeed();                                 // 换行
            printer.printLineFeed();                                 // 换行
            printer.printText("下单时间:" + orderDetail.getOrdercreatetime());
            printer.printLineFeed();                                 // 换行
            printer.printText("订 单 号:" + waitOrder.getOrderid());
            printer.printLineFeed();                                 // 换行
            if (!StringUtil.isEmpty(orderDetail.getOrdernote())) {
                printer.printText("订单备注:" + orderDetail.getOrdernote());
                printer.printLineFeed();                             // 换行
            }
            printer.setFontNormal();
            printer.printDivider();
            printer.printLineFeed();                                 // 换行
            /* 商品详情 */
            printer.setFontDoubleSize();                                // 字体大小倍高倍宽
            printer.setAlign(0);                               // 左对齐
            printer.printThreeColumns("商品", "数量", "单价");
            printer.printLineFeed();                                 // 换行
            // Reads the same goods list again, so both copies list the same items in the same
            // order.
            List<Goods> secondCopyGoods = waitOrder.getGoodslist();
            for (i = 0; i < secondCopyGoods.size(); i++) {
                printer.printThreeColumns(secondCopyGoods.get(i).getGoodsname(), secondCopyGoods.get(i).getGoodsnum(), secondCopyGoods.get(i).getGoodsprice());
                printer.printLineFeed();                                 // 换行
            }
            /*金额资料*/
            printer.setFontNormal();
            printer.setAlign(0);
            printer.printDivider();
            printer.printLineFeed();                                 // 换行
            printer.printTwoColumns("优惠：", orderDetail.getDiscountmoney());
            printer.printLineFeed();                                 // 换行
            printer.printDivider();
            printer.printLineFeed();                                 // 换行
            printer.setFontDoubleSize();
            printer.printTwoColumns("实付：", orderDetail.getPaymoney());
            printer.printLineFeed();                                 // 换行
            printer.setFontNormal();
            printer.printDivider();
            printer.printLineFeed();                                 // 换行
            printer.setFontDoubleWidth();
            printer.setAlign(0);
            /* 用户信息 */
            printer.setFontDoubleSize();                                // 字体大小倍高倍宽
            printer.printText("姓名:" + orderDetail.getReceivername());
            printer.printLineFeed();                                 // 换行
            printer.printText("电话:" + orderDetail.getReceiverphone());
            printer.printLineFeed();                                 // 换行
            printer.printText("地址:" + orderDetail.getReceiveraddress());
            printer.printLineFeed();                                 // 换行
            printer.setFontNormal();
            printer.printDivider();
            printer.printLineFeed();                                 // 换行

            /*商主店铺体*/
            printer.init();
            printer.setAlign(1);                               // 居中对齐
            printer.printText("优品商城");
            printer.printLineFeed();                                 // 换行
            printer.setAlign(0);
            printer.setFontDoubleSize();                                // 字体大小倍高倍宽
            printer.printLineFeed();                                 // 换行
            printer.printText("谢谢惠顾，欢迎下次光临");
            printer.printLineFeed();                                 // 换行
            printer.printLineFeed();                                 // 换行
            printer.printLineFeed();                                 // 换行
            printer.printLineFeed();                                 // 换行
            printer.printLineFeed();                                 // 换行
            // Second entry: everything written since the first take, which is both copies
            // together.
            dataList.add(printer.getDataAndReset());
            /*******************************************************第二联*******************************************************/
            printer.feedPaperCut();
            // Final call on this printer; nothing is written to it afterwards.
            dataList.add(printer.getDataAndClose());
        } catch (Exception e) {
            // Entries already built are dropped, so the caller gets either the full set or
            // nothing. The cause is logged.
            e.printStackTrace();
            dataList = new ArrayList<>();
        }
        // An empty list is the only failure signal, since the catch above stops any exception from
        // leaving this method.
        return dataList;
    }
}
