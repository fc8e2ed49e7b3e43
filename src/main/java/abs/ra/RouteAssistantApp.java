/*
 * Holds process-wide state in static fields that every screen shares: the current customer, route,
 * stop, invoice, wearer and device IDs, a few settings, and the set of enabled module names.
 * Selection screens write these values through the static setters, and later screens read them
 * back. A value is therefore only as current as the last screen that set it. The database helper
 * is set up when the application is created, before any screen can reach it.
 */
package abs.ra;

import abs.ra.dao.ReasonCodeDTO;
import abs.ra.db.DatabaseHelper;

import android.app.Application;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's state across screens: the earlier screens (route, stop, wearer and reason selection)
 * set the current IDs and settings that the scanning screens read.
 */
public class RouteAssistantApp extends Application {
	/**
	 * All of these fields are static, so each value lasts for the life of the process rather than
	 * for one screen. The IDs without an initializer start at 0.
	 */
	private static long currentCustomerID;
	private static long currentRouteID;
	private static long currentStopID;
	private static long currentInvoiceID;
	private static long currentInvoiceLineID;
	/**
	 * Starts at -1. ScanItemActivity and the selection screens treat -1 as "no wearer chosen", so
	 * it must be reset to -1 to clear a selection.
	 */
	private static long currentWearerID = -1;
	/**
	 * Starts at -1 for the same reason. The sizes and products screens overwrite it as the user
	 * narrows the choice down to one inventory.
	 */
	private static long currentWearerInventoryID = -1;
	private static long currentMobileDeviceID;
	private static long currentSystemUserID;
	/**
	 * Defaults to two decimals until a setter changes it.
	 */
	private static int noOfAmountDecimals = 2;
	/**
	 * Defaults to 1 until a setter changes it.
	 */
	private static int lossChargeInventoryType = 1;
	private static ReasonCodeDTO adjustReturnedItemsReasonCode;
	private static final Set<String> modules = new HashSet<>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any activity is created, so activities can call DatabaseHelper.getInstance()
		// in their own onCreate.
		DatabaseHelper.init(this);
	}

	public static long getCurrentCustomerID() { return currentCustomerID; }
	public static void setCurrentCustomerID(long id) { currentCustomerID = id; }
	public static long getCurrentRouteID() { return currentRouteID; }
	public static void setCurrentRouteID(long id) { currentRouteID = id; }
	public static long getCurrentStopID() { return currentStopID; }
	public static void setCurrentStopID(long id) { currentStopID = id; }
	public static long getCurrentInvoiceID() { return currentInvoiceID; }
	public static void setCurrentInvoiceID(long id) { currentInvoiceID = id; }
	public static long getCurrentInvoiceLineID() { return currentInvoiceLineID; }
	public static void setCurrentInvoiceLineID(long id) { currentInvoiceLineID = id; }
	/** -1 while no wearer is selected. */
	public static long getCurrentWearerID() { return currentWearerID; }
	public static void setCurrentWearerID(long id) { currentWearerID = id; }
	/** -1 while no wearer inventory is selected. */
	public static long getCurrentWearerInventoryID() { return currentWearerInventoryID; }
	public static void setCurrentWearerInventoryID(long id) { currentWearerInventoryID = id; }
	public static long getCurrentMobileDeviceID() { return currentMobileDeviceID; }
	public static void setCurrentMobileDeviceID(long id) { currentMobileDeviceID = id; }
	public static long getCurrentSystemUserID() { return currentSystemUserID; }
	public static void setCurrentSystemUserID(long id) { currentSystemUserID = id; }
	public static int getNoOfAmountDecimals() { return noOfAmountDecimals; }
	public static void setNoOfAmountDecimals(int decimals) { noOfAmountDecimals = decimals; }
	/** 1 or 2. */
	public static int getLossChargeInventoryType() { return lossChargeInventoryType; }
	public static void setLossChargeInventoryType(int type) { lossChargeInventoryType = type; }

	public static ReasonCodeDTO getAdjustReturnedItemsReasonCode() { return adjustReturnedItemsReasonCode; }
	public static void setAdjustReturnedItemsReasonCode(ReasonCodeDTO reasonCode) { adjustReturnedItemsReasonCode = reasonCode; }

	/** -1 while no reason for adjusting returned items is chosen. */
	public static long getAdjustReturnedItemsReasonCodeID() {
		return adjustReturnedItemsReasonCode == null ? -1 : adjustReturnedItemsReasonCode.getReasonCodeID();
	}

	/** Module names such as SMARTBARCODES, ROUTESORTING, MERCHANDISEBUYOUTCHARGE, VERTEXTAX, UNFCUSTOM. */
	public static boolean hasModule(String name) { return modules.contains(name); }
	/**
	 * Replaces the whole set rather than adding to it. Duplicate names collapse to one entry, and
	 * a call with no arguments leaves no module enabled.
	 */
	public static void setModules(String... names) {
		modules.clear();
		modules.addAll(Arrays.asList(names));
	}
}
