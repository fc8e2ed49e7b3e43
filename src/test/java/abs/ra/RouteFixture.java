/*
 * Builds test data through the managers of DatabaseHelper in dependency order, since each row
 * needs ids created before it: customer and products, device and route, stop, reason and wearer,
 * invoice and its lines, then inventories and garments, and only at the end the current ids on
 * RouteAssistantApp. Its helpers stay public so tests can add wearers, inventories, garments,
 * lines and transactions to the same route, and scan drives a screen the way a scanner's Enter key
 * would.
 */
package abs.ra;

import static org.robolectric.Shadows.shadowOf;

import abs.ra.dao.CustomerDTO;
import abs.ra.dao.CustomerProductDTO;
import abs.ra.dao.GarmentIDDTO;
import abs.ra.dao.InvoiceDTO;
import abs.ra.dao.InvoiceLineDTO;
import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.dao.ProductDTO;
import abs.ra.dao.ReasonCodeDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.SizeDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.WearerDTO;
import abs.ra.dao.WearerInventoryDTO;
import abs.ra.db.DatabaseHelper;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A small route as the host and the earlier screens leave it: customer, route, stop (day 7, stop
 * 20), wearer 1001 in locker 415 with a shirt inventory of loss status 3 (garment G1) and a pants
 * inventory of loss status 2 (garment G2), an invoice with a loss-charge line and an 8% tax line, and
 * a return reason; the current IDs are set.
 */
public class RouteFixture {
	public final DatabaseHelper db = DatabaseHelper.getInstance();
	public final CustomerDTO customer = new CustomerDTO();
	public final RouteDTO route = new RouteDTO();
	public final StopDTO stop = new StopDTO();
	public final ProductDTO shirt;
	public final ProductDTO pants;
	/**
	 * Field initializers run before the constructor body, so both sizes are saved ahead of the
	 * customer and everything else; M gets the lower id, which the size selection test relies on.
	 */
	public final SizeDTO sizeM = size("M");
	public final SizeDTO sizeL = size("L");
	public final WearerDTO wearer;
	public final InvoiceDTO invoice = new InvoiceDTO();
	public final InvoiceLineDTO lossLine = new InvoiceLineDTO();
	public final InvoiceLineDTO taxLine = new InvoiceLineDTO();
	public final WearerInventoryDTO shirts;
	public final WearerInventoryDTO trousers;
	public final ReasonCodeDTO reason = new ReasonCodeDTO();

	public RouteFixture() throws Exception {
		// Tests that need a module call setModules again with its name after building the fixture.
		RouteAssistantApp.setModules();
		RouteAssistantApp.setLossChargeInventoryType(1);
		RouteAssistantApp.setCurrentWearerInventoryID(-1);
		customer.setCustomerName("Acme Foods");
		// The customer is saved first because product() links each new product to it and its id
		// goes onto the stop and the wearer.
		db.getDao(CustomerDTO.class).create(customer);
		// Sort groups 1 and 3 keep the two products apart in the sort-group matching of
		// WearerDBManager.
		shirt = product("Work shirt", 1);
		pants = product("Work pants", 3);
		MobileDeviceDataDTO device = new MobileDeviceDataDTO(7);
		db.getMobileDeviceDataDbManager().create(device);
		route.setRouteNumber(5);
		route.setOriginalRouteID(500);
		route.setMobileDeviceData(device);
		db.getRouteDbMgr().create(route);
		stop.setOriginal_id(900);
		stop.setCustomerID(customer.getId());
		stop.setRouteStopCode("720");
		stop.setCustomerState("WI");
		db.getStopDbMgr().create(stop);
		reason.setReasonCodeID(12);
		db.getDao(ReasonCodeDTO.class).create(reason);
		// wearer() makes wearerID 3000 + 1001 = 4001, which the 804 transaction carries in the
		// return test.
		wearer = wearer("1001", "Ann Smith", "415");

		invoice.setOriginal_id(800);
		// The invoice is saved before the lines because line() sets it on each of them.
		invoice.setStop(stop);
		db.getInvoiceDbMgr().create(invoice);
		lossLine.setLineType(9);
		lossLine.setLineNumber(1);
		lossLine.setCode("LOSS");
		// One item prebilled and one adjusted at 25 each; the return test expects one scan of the
		// shirt to bring adjQty to 0 and the minus total to 25.
		lossLine.setPrice(25);
		lossLine.setPrebilledQty(1);
		lossLine.setPrebilledAmt(25);
		lossLine.setAdjQty(1);
		lossLine.setAdjAmt(25);
		lossLine.setTaxType(1);
		line(lossLine);
		taxLine.setLineType(18);
		taxLine.setCode("TX");
		taxLine.setTaxType(1);
		taxLine.setPercentage(8);
		line(taxLine);

		// Inventories come after the loss line because each stores its id; garments come after
		// inventories for the same reason.
		shirts = inventory(wearer, shirt, sizeM, 3);
		trousers = inventory(wearer, pants, sizeL, 2);
		garment("G1", shirts);
		garment("G2", trousers);

		// The current ids are set last, when every row has its generated id.
		RouteAssistantApp.setCurrentCustomerID(customer.getId());
		RouteAssistantApp.setCurrentRouteID(route.getId());
		RouteAssistantApp.setCurrentStopID(stop.getId());
		RouteAssistantApp.setCurrentInvoiceID(invoice.getId());
		RouteAssistantApp.setCurrentMobileDeviceID(device.getId());
		RouteAssistantApp.setCurrentWearerID(wearer.getId());
		RouteAssistantApp.setAdjustReturnedItemsReasonCode(reason);
	}

	public ProductDTO product(String description, int sortGroup) {
		ProductDTO product = new ProductDTO();
		product.setProductDescription(description);
		product.setProductSortGroupID(sortGroup);
		db.getProductDbMgr().create(product);
		CustomerProductDTO customerProduct = new CustomerProductDTO();
		customerProduct.setCustomer(customer);
		customerProduct.setProduct(product);
		customerProduct.setLossChargeTax(true);
		db.getCustProdDBMgr().create(customerProduct);
		return product;
	}

	private SizeDTO size(String description) {
		SizeDTO size = new SizeDTO();
		size.setDescription(description);
		db.getSizeDBMgr().create(size);
		return size;
	}

	public WearerDTO wearer(String number, String name, String locker) {
		WearerDTO wearer = new WearerDTO();
		wearer.setWearerID(3000 + Long.parseLong(number));
		wearer.setCustomerID(customer.getId());
		wearer.setWearerNumber(number);
		wearer.setFullName(name);
		wearer.setBankCode("B1");
		wearer.setLockerCode(locker);
		wearer.setActive(true);
		db.getWearerDBMgr().create(wearer);
		return wearer;
	}

	public InvoiceLineDTO line(InvoiceLineDTO line) throws Exception {
		line.setInvoice(invoice);
		line.setOriginal_id(700 + db.getInvoiceLineDbMgr().countOf());
		line.setExtend(true);
		line.setAdjReason_id(-1);
		db.getInvoiceLineDbMgr().create(line);
		return line;
	}

	public WearerInventoryDTO inventory(WearerDTO wearer, ProductDTO product, SizeDTO size, int lossStatus) {
		WearerInventoryDTO inventory = new WearerInventoryDTO();
		inventory.setWearerDTO(wearer);
		inventory.setProductDTO(product);
		inventory.setSizeDTO(size);
		inventory.setLossStatus(lossStatus);
		// Every inventory points at the loss line and starts with 3 at most, 2 to be returned, 1
		// billed and a replacement price of 25.
		inventory.setLossChargeInvoiceLine_ID(lossLine.getId());
		inventory.setMaxInv(3);
		inventory.setQtyToBeReturned(2);
		inventory.setNowBilled(1);
		inventory.setReplacementPrice(25);
		db.getWearerInventoryDBMgr().create(inventory);
		return inventory;
	}

	public GarmentIDDTO garment(String idCode, WearerInventoryDTO inventory) {
		GarmentIDDTO garment = new GarmentIDDTO();
		garment.setIdCode(idCode);
		garment.setCustomerID(customer.getId());
		// The garment links to its inventory by number, and "N" is what the tests see before a
		// return and again after a cancel.
		garment.setWearerInventoryID(inventory.getWearerInventoryID());
		garment.setReturned("N");
		db.getGarmentIDDBMgr().create(garment);
		return garment;
	}

	public TransactionDTO transaction(int type, WearerInventoryDTO inventory, String idCode) {
		TransactionDTO transaction = new TransactionDTO();
		transaction.setType(type);
		transaction.setStopDto(stop);
		transaction.setWearerInvDto(inventory);
		// Both the reference and the plain wearerInvID are set, because TransactionDBManager
		// filters on the wearerInvID column.
		transaction.setWearerInvID(inventory.getWearerInventoryID());
		// string1 holds the id code, which the id-code lookups of TransactionDBManager match on,
		// and the stop lets them find it at the current stop.
		transaction.setString1(idCode);
		db.getTransactionDBManager().create(transaction);
		return transaction;
	}

	/** Types the code into the scan field, presses Enter and waits until the screen has taken the scan. */
	public static void scan(Activity activity, String idCode) throws InterruptedException {
		TextView lastItemScanned = activity.findViewById(R.id.txtLastItemScanned);
		// Clearing the field first means the wait below cannot be ended by an earlier scan of the
		// same code.
		lastItemScanned.setText("");
		EditText scanField = activity.findViewById(R.id.etScannedID);
		scanField.setText(idCode);
		scanField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Up to 200 rounds of 25 ms, about 5 seconds, idling the main looper each time so posted
		// work runs; on timeout it returns silently and the caller's assertions catch the result.
		for (int i = 0; i < 200 && !idCode.equals(lastItemScanned.getText().toString()); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
