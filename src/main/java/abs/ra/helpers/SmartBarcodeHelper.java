/*
 * Decodes and checks ten-digit smart barcodes scanned while handling garment returns, and supports
 * the screens that act on them. Digits 0–1 are compared with the route number, digit 2 with the
 * day part of the stop's route stop code and digits 3–4 with its stop part. Digits 5–7 are passed
 * to the wearer queries, and digits 8–9 pick a product sort group. The barcode methods slice fixed
 * positions and parse digits, so they rely on isSmartBarcodeFormat having passed first. The rest
 * builds intents for the wearer, product and size selection screens, sets the scan status text,
 * filters wearer lists, shows the already-scanned prompt, cancels an earlier scanned-return
 * transaction and supplies an SQL filter fragment.
 */
package abs.ra.helpers;

import abs.ra.R;
import abs.ra.RouteAssistantApp;
import abs.ra.activity.ScanItemActivity;
import abs.ra.activity.returntostock.ScanReturnItemProcess;
import abs.ra.activity.returntostock.ScanReturnedItemsActivity;
import abs.ra.activity.returntostock.SelectProductsForSmartBarcodeActivity;
import abs.ra.activity.returntostock.SelectSizesForSmartBarcodeActivity;
import abs.ra.activity.returntostock.SelectWearersForSmartBarcodeActivity;
import abs.ra.dao.GarmentIDDTO;
import abs.ra.dao.ProductDTO;
import abs.ra.dao.ReturnItemsData;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.SizeDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.WearerDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.fragment.QuestionAlreadyScannedItemsYesNoDialog;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Iterator;
import java.util.List;

public class SmartBarcodeHelper {
    /**
     * Lazily created by getInstance; the private constructor keeps other code from creating more.
     */
    private static SmartBarcodeHelper smartBarcodeHelper;
    public static final int SMART_BARCODE_LENGTH = 10;
    /**
     * Product sort group IDs returned by getProductSortGroupId.
     */
    private static final int PRODUCT_SORT_GROUP_SHIRT = 1;
    private static final int PRODUCT_SORT_GROUP_PANTS = 3;
    private static final int PRODUCT_SORT_GROUP_OTHER = 6;
    /**
     * Message codes for changeStatusForSmartBarcode; code 1 is the only one shown with the okay
     * background.
     */
    public static final int MESSAGE_OKAY_DO_NOT_RETURN = 1;
    public static final int MESSAGE_SMARTBARCODE_NOT_MATCHING_CURRENT_ROUTE = 2;
    public static final int MESSAGE_SMARTBARCODE_NOT_MATCHING_CURRENT_ROUTE_DAY = 3;
    public static final int MESSAGE_SMARTBARCODE_NOT_MATCHING_CURRENT_STOP = 4;
    public static final int MESSAGE_SMARTBARCODE_NOT_MATCHING_WEARER_WITH_PRODUCT = 5;
    public static final int MESSAGE_BELONGS_ANOTHER_WEARER_INVENTORY = 6;
    public static final int MESSAGE_ROUTE_STOP_CODE_UNDEFINED = 7;
    public static final int MESSAGE_MBYO_CANNOT_RETURN = 8;
    public static final int MESSAGE_CANNOT_SCAN_SMARTBARCODE_FOR_NEW_WEARER = 9;

    private SmartBarcodeHelper() {
    }

    public static SmartBarcodeHelper getInstance() {
        if (smartBarcodeHelper == null) {
            smartBarcodeHelper = new SmartBarcodeHelper();
        }
        return smartBarcodeHelper;
    }

    /**
     * Fills the given garment, or a new one when it is null, for the entered code: customer from
     * the stop, returned N, to be returned Y and wearer inventory 0. A passed-in garment is
     * changed in place and returned.
     */
    public GarmentIDDTO getInitializedCurrentScannedGarmentForSmartBarcode(GarmentIDDTO garment, String barcodeIDCodeEntered, StopDTO stop) {
        if (garment == null) {
            garment = new GarmentIDDTO();
        }
        garment.setCustomerID(stop.getCustomerID());
        garment.setIdCode(barcodeIDCodeEntered);
        garment.setReturned("N");
        garment.setTobereturned("Y");
        garment.setWearerInventoryID(0L);
        garment.setIdCode(barcodeIDCodeEntered);
        return garment;
    }

    /**
     * Needs the SMARTBARCODES module and exactly ten digits, because matches tests the whole
     * string: 0571204015 passes, while 057120401 or 05712A4015 fail. With the module off, the
     * barcode is not examined at all.
     */
    public boolean isSmartBarcodeFormat(String barcode) {
        return RouteAssistantApp.hasModule("SMARTBARCODES")
                && barcode.matches("\\d{" + SMART_BARCODE_LENGTH + "}");
    }

    public boolean isOnCurrentRoute(String barcode, RouteDTO currentRoute) {
        // parseInt drops leading zeros, so 05 matches route number 5.
        return Integer.parseInt(barcode.substring(0, 2)) == currentRoute.getRouteNumber();
    }

    /**
     * The route code is used only with ROUTESORTING on and a non-null code; otherwise the route
     * number is returned as text.
     */
    public String getRouteNumberOrCode(RouteDTO currentRoute) {
        return RouteAssistantApp.hasModule("ROUTESORTING") && currentRoute.getRouteCode() != null
                ? currentRoute.getRouteCode() : String.valueOf(currentRoute.getRouteNumber());
    }

    /**
     * Barcode digit 2 is compared with the first character of the stop's route stop code, using
     * the Days codes. Barcode 7 accepts stop days 2, 5 or 7, and 8 accepts 3, 6 or 8. Barcode 9
     * accepts any day, and any other digit must equal the stop's day exactly.
     */
    public boolean isForCurrentRouteDay(String barcode, StopDTO currentStop) {
        // The route stop code must be non-null and non-empty here.
        final String currentRouteStopCodeDayPart = currentStop.getRouteStopCode().substring(0, 1);
        final String smartBarcodeWeekDays = barcode.substring(2, 3);
        if (smartBarcodeWeekDays.equals(Days.MONDAY_AND_THURSDAY.toString())
                || smartBarcodeWeekDays.equals(Days.TUESDAY_AND_FRIDAY.toString())
                || smartBarcodeWeekDays.equals(Days.OTHER_DAY.toString())) {
            if (smartBarcodeWeekDays.equals(Days.MONDAY_AND_THURSDAY.toString())) {
                return currentRouteStopCodeDayPart.equals(Days.MONDAY.toString())
                        || currentRouteStopCodeDayPart.equals(Days.THURSDAY.toString())
                        || currentRouteStopCodeDayPart.equals(Days.MONDAY_AND_THURSDAY.toString());
            }
            if (smartBarcodeWeekDays.equals(Days.TUESDAY_AND_FRIDAY.toString())) {
                return currentRouteStopCodeDayPart.equals(Days.TUESDAY.toString())
                        || currentRouteStopCodeDayPart.equals(Days.FRIDAY.toString())
                        || currentRouteStopCodeDayPart.equals(Days.TUESDAY_AND_FRIDAY.toString());
            }
            // Only code 9 reaches this point, and it matches every stop day.
            return true;
        }
        return currentRouteStopCodeDayPart.equals(smartBarcodeWeekDays);
    }

    public boolean isForCurrentStop(String barcode, StopDTO currentStop) {
        // Route stop code characters 1–2 must equal barcode digits 3–4, so the code needs at least
        // three characters; with stop code 212, barcode 0571204015 matches on 12.
        final String currentRouteStopCodeStopPart = currentStop.getRouteStopCode().substring(1, 3);
        final String smartBarcodeForStop = barcode.substring(3, 5);
        return currentRouteStopCodeStopPart.equals(smartBarcodeForStop);
    }

    /**
     * Wearers for the current customer are looked up by barcode digits 5–7 and the sort group from
     * digits 8–9; the flag is passed straight to the query.
     */
    public List<WearerDTO> getWearersMatchingLockerAndProduct(final String barcode, boolean isCheckPPSWearerActive) {
        return DatabaseHelper.getInstance().getWearerDBMgr().getWearersMatchingLockerAndProduct(RouteAssistantApp.getCurrentCustomerID(),
                barcode.substring(5, 8), getProductSortGroupId(barcode), isCheckPPSWearerActive);
    }

    /**
     * Uses the same customer, digits 5–7 and sort group key as the wearer lookup above.
     */
    public boolean isUniqueMatchMBYOWearerInventory(final String barcode) {
        return DatabaseHelper.getInstance().getWearerDBMgr().isUniqueMatchMBYOWearerInventory(RouteAssistantApp.getCurrentCustomerID(),
                barcode.substring(5, 8), getProductSortGroupId(barcode));
    }

    public int getProductSortGroupId(String barcode) {
        int productId = Integer.parseInt(barcode.substring(8, 10));
        // Product numbers 0–29 give group 1, 30–59 give group 3 and 60–99 give group 6: 15 gives
        // 1, 45 gives 3 and 72 gives 6.
        return productId <= 29 ? PRODUCT_SORT_GROUP_SHIRT : (productId <= 59 ? PRODUCT_SORT_GROUP_PANTS : PRODUCT_SORT_GROUP_OTHER);
    }

    /**
     * Uses the same key as the wearer lookup, narrowed to one wearer inventory.
     */
    public boolean isForCurrentWearerInventory(final String barcode, final long currentWearerInventoryID) {
        return DatabaseHelper.getInstance().getWearerDBMgr().isForCurrentWearerInventory(RouteAssistantApp.getCurrentCustomerID(),
                barcode.substring(5, 8), getProductSortGroupId(barcode), currentWearerInventoryID);
    }

    /**
     * Uses the same key as the wearer lookup, narrowed to one wearer.
     */
    public boolean isForCurrentWearer(final String barcode, final long currentWearerID) {
        return DatabaseHelper.getInstance().getWearerDBMgr().isForCurrentWearer(RouteAssistantApp.getCurrentCustomerID(),
                barcode.substring(5, 8), getProductSortGroupId(barcode), currentWearerID);
    }

    public List<ProductDTO> getAllProductsForWearer(final long currentWearerID, final int productSortGroupID, boolean isIgnoreProductFilter) {
        return DatabaseHelper.getInstance().getProductDbMgr().getAllProductsForWearer(currentWearerID,
                productSortGroupID, isIgnoreProductFilter);
    }

    public List<SizeDTO> getAllSizesForWearerInventory(final long wearerID, final long wearerInventoyID, boolean isIgnoreSizeFilter) {
        return DatabaseHelper.getInstance().getSizeDBMgr().getAllSizesForWearerInventory(wearerID, wearerInventoyID, isIgnoreSizeFilter);
    }

    /**
     * True only when the check is requested and exactly one wearer matches with the active check
     * on. That wearer must also have exactly one return item with a quantity to be returned of 0;
     * any other count gives false.
     */
    public boolean areEnoughItemsReturnedForWearer(String barcode, boolean needToCheckEnoughItemsReturned) {
        boolean enoughReturned = false;
        if (needToCheckEnoughItemsReturned) {
            final List<WearerDTO> wearers = getWearersMatchingLockerAndProduct(barcode, true);
            if (wearers.size() == 1) {
                List<ReturnItemsData> returnItemsDataList = DatabaseHelper.getInstance().getWearerDBMgr()
                        .getReturnItems(wearers.get(0).getId(), wearers.get(0).getCustomerID());
                if (returnItemsDataList.size() == 1 && returnItemsDataList.get(0).getQtyToBeReturned() == 0) {
                    enoughReturned = true;
                }
            }
        }
        return enoughReturned;
    }

    /**
     * The wearer screen gets the sort group derived from the barcode; the flags say whether it was
     * started from the returned-items scan and whether it was started from another selection
     * screen.
     */
    public Intent getIntentMultipleWearersScreen(final String barcodeIDCodeEntered, final Context context,
                                                 boolean isScanReturnedWearers, boolean isOpenedFromMultipleSelectionScreens) {
        final Intent intentShowWearers = new Intent(context, SelectWearersForSmartBarcodeActivity.class);
        intentShowWearers.putExtra("productSortGroupId", getInstance().getProductSortGroupId(barcodeIDCodeEntered));
        intentShowWearers.putExtra("isStartedFromScanReturnedItemsActivity", isScanReturnedWearers);
        intentShowWearers.putExtra("isOpenedFromMultipleSelectionScreens", isOpenedFromMultipleSelectionScreens);
        return intentShowWearers;
    }

    /**
     * The product screen gets a sort group passed in directly, not derived from a barcode.
     */
    public Intent getIntentMultipleProductsScreen(final int productSortGroupID, final Context context, boolean isScanReturnedWearers,
                                                  boolean isOpenedFromMultipleSelectionScreens) {
        final Intent intentShowProducts = new Intent(context, SelectProductsForSmartBarcodeActivity.class);
        intentShowProducts.putExtra("productSortGroupId", productSortGroupID);
        intentShowProducts.putExtra("isStartedFromScanReturnedItemsActivity", isScanReturnedWearers);
        intentShowProducts.putExtra("isOpenedFromMultipleSelectionScreens", isOpenedFromMultipleSelectionScreens);
        return intentShowProducts;
    }

    /**
     * Unlike the wearer and product screens, the size screen gets no sort group.
     */
    public Intent getIntentMultipleSizesScreen(final Context context, boolean isScanReturnedWearers, boolean isOpenedFromMultipleSelectionScreens) {
        final Intent intentShowSizes = new Intent(context, SelectSizesForSmartBarcodeActivity.class);
        intentShowSizes.putExtra("isStartedFromScanReturnedItemsActivity", isScanReturnedWearers);
        intentShowSizes.putExtra("isOpenedFromMultipleSelectionScreens", isOpenedFromMultipleSelectionScreens);
        return intentShowSizes;
    }

    /**
     * Codes 2 to 9 share one background and differ only in text; only code 2 appends
     * infoForDisplay, such as the value from getRouteNumberOrCode. An unknown code leaves the view
     * unchanged.
     */
    public void changeStatusForSmartBarcode(TextView txtStatus, Resources res, Context context, int message, String infoForDisplay) {
        switch (message) {
            case MESSAGE_OKAY_DO_NOT_RETURN:
                txtStatus.setText(res.getString(R.string.txtOkDoNotReturn));
                txtStatus.setBackgroundDrawable((ContextCompat.getDrawable(context, R.drawable.tv_rounded_corners_okay)));
                break;
            case MESSAGE_SMARTBARCODE_NOT_MATCHING_CURRENT_ROUTE:
                txtStatus.setText(res.getString(R.string.msgSmartBarcodeNotMatchingCurrentRoute) + " " + infoForDisplay);
                txtStatus.setBackgroundDrawable((ContextCompat.getDrawable(context, R.drawable.tv_rounded_corners_nf)));
                break;
            case MESSAGE_SMARTBARCODE_NOT_MATCHING_CURRENT_ROUTE_DAY:
                txtStatus.setText(res.getString(R.string.msgSmartBarcodeNotMatchingCurrentRouteDay));
                txtStatus.setBackgroundDrawable((ContextCompat.getDrawable(context, R.drawable.tv_rounded_corners_nf)));
                break;
            case MESSAGE_SMARTBARCODE_NOT_MATCHING_CURRENT_STOP:
                txtStatus.setText(res.getString(R.string.msgSmartBarcodeNotMatchingCurrentStop));
                txtStatus.setBackgroundDrawable((ContextCompat.getDrawable(context, R.drawable.tv_rounded_corners_nf)));
                break;
            case MESSAGE_SMARTBARCODE_NOT_MATCHING_WEARER_WITH_PRODUCT:
                txtStatus.setText(res.getString(R.string.msgSmartBarcodeNotMatchingWearerWithProduct));
                txtStatus.setBackgroundDrawable((ContextCompat.getDrawable(context, R.drawable.tv_rounded_corners_nf)));
                break;
            case MESSAGE_BELONGS_ANOTHER_WEARER_INVENTORY:
                txtStatus.setText(res.getString(R.string.msgItemBelongsToAnotherWearerInventory));
                txtStatus.setBackgroundDrawable((ContextCompat.getDrawable(context, R.drawable.tv_rounded_corners_nf)));
                break;
            case MESSAGE_ROUTE_STOP_CODE_UNDEFINED:
                txtStatus.setText(res.getString(R.string.msgRouteStopCodeUndefined));
                txtStatus.setBackgroundDrawable((ContextCompat.getDrawable(context, R.drawable.tv_rounded_corners_nf)));
                break;
            case MESSAGE_MBYO_CANNOT_RETURN:
                txtStatus.setText(res.getString(R.string.msgMBYOCannotReturn));
                txtStatus.setBackgroundDrawable((ContextCompat.getDrawable(context, R.drawable.tv_rounded_corners_nf)));
                break;
            case MESSAGE_CANNOT_SCAN_SMARTBARCODE_FOR_NEW_WEARER:
                txtStatus.setText(res.getString(R.string.msgSmartBarcodeCannotBeScannedForNewWearer));
                txtStatus.setBackgroundDrawable((ContextCompat.getDrawable(context, R.drawable.tv_rounded_corners_nf)));
                break;
            default:
                break;
        }
    }

    /**
     * Filters the caller's list in place, and only with MERCHANDISEBUYOUTCHARGE on, outside return
     * scanning and for a non-empty list. Each wearer with no active wearer inventory for smart
     * barcodes is dropped.
     */
    public void filterWearersList(boolean isScanReturnItemsForSmartBarcode, List<WearerDTO> lstWearersForSmartBarcodeFromFilters) {
        if (RouteAssistantApp.hasModule("MERCHANDISEBUYOUTCHARGE") && !isScanReturnItemsForSmartBarcode &&
                lstWearersForSmartBarcodeFromFilters != null && !lstWearersForSmartBarcodeFromFilters.isEmpty()) {
            // Removal goes through the iterator so the list can shrink while it is walked without
            // a ConcurrentModificationException.
            final Iterator<WearerDTO> iterator = lstWearersForSmartBarcodeFromFilters.iterator();
            while (iterator.hasNext()) {
                final WearerDTO wearerDTO = iterator.next();
                if (!DatabaseHelper.getInstance().getTransactionDBManager().hasAnyActiveWearerInventoriesForSmartBarcode(wearerDTO.getId())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Title and message reach the yes/no dialog through its argument bundle, and the dialog is
     * shown with an empty tag.
     */
    public void showPopup(FragmentManager fragmentManager, Resources res) {
        final QuestionAlreadyScannedItemsYesNoDialog questionPopUp = new QuestionAlreadyScannedItemsYesNoDialog();
        questionPopUp.setBntYesMessage(res.getString(R.string.msgYes));
        questionPopUp.setBntNoMessage(res.getString(R.string.msgNo));
        Bundle arguments = new Bundle();
        arguments.putString("PARAM_TITLE", res.getString(R.string.titleWarning));
        arguments.putString("PARAM_MESSAGE", res.getString(R.string.titleSmartBarcodeAlreadyScanned));
        questionPopUp.setArguments(arguments);
        questionPopUp.show(fragmentManager, "");
    }

    /**
     * Looks up the scanned-return transaction with the same ID code (string1) and wearer
     * inventory, and cancels it through ScanReturnItemProcess; nothing happens if none exists.
     */
    public void deleteScanReturnedTransactionIfExists(final TransactionDTO currentTransactionForScanReturned) {
        // 804 = scanned return transaction type
        TransactionDTO transactionDTO = DatabaseHelper.getInstance().getTransactionDBManager()
                .getCurrentTransactionTypeForIdCodeAndWearerInventory(currentTransactionForScanReturned.getString1(),
                        804, currentTransactionForScanReturned.getWearerInvID());
        if (transactionDTO != null) {
            new ScanReturnItemProcess().cancelReturnedItemTransaction(transactionDTO);
        }
    }

    public Intent getNextActivity(boolean isScanReturnedWearers, Context context) {
        // Picks the returned-items scan screen when scanning returned wearers, and the regular
        // item scan screen otherwise.
        Class activityClass = isScanReturnedWearers ? ScanReturnedItemsActivity.class : ScanItemActivity.class;
        return new Intent(context, activityClass);
    }

    /**
     * Returns a WHERE fragment for a query that aliases CP and WI. The MBYO form has one
     * placeholder. The other has five: four for the excluded transaction types and one for the
     * type whose transaction still passes when WI.MAXINV is above 0. Callers must bind that many
     * arguments in this order.
     */
    public String queryForExcludingLossOrMBYO(boolean isCheckForMBYO) {
        return isCheckForMBYO ? " and CP.MERCHANDISEBUYOUTCHARGE = ?\n"
                : " and (WI.TRANSACTIONDTO_ID is null or\n       WI.TRANSACTIONDTO_ID not in\n       (select T.ID\n           from TRANSACTIONDTO T\n          where T.TYPE in (?, ?, ?, ?)) or\n       (WI.TRANSACTIONDTO_ID = (select T2.ID from TRANSACTIONDTO T2 where T2.TYPE = ?) and WI.MAXINV > 0))";
    }

    /**
     * These day codes are compared with barcode digit 2 and with the first character of route stop
     * codes; toString returns the digit, which is what those comparisons use.
     */
    private enum Days {
        MONDAY("2"),
        TUESDAY("3"),
        THURSDAY("5"),
        FRIDAY("6"),
        MONDAY_AND_THURSDAY("7"),
        TUESDAY_AND_FRIDAY("8"),
        OTHER_DAY("9");

        private final String dayNumber;

        Days(final String dayNumber) {
            this.dayNumber = dayNumber;
        }

        @Override
        public String toString() {
            return dayNumber;
        }
    }
}
