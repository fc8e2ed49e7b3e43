/*
 * Records the return of a scanned garment and reverses such returns. A scan marks the garment
 * returned and raises the wearer inventory's returned count. It then writes a type 804 transaction
 * and, unless the invoice has status 1, takes one off the loss-charge invoice line; for loss
 * statuses other than 1 and 2 it also builds or reuses a type 704 adjustment before the invoice is
 * recalculated. Cancelling undoes these steps from the values stored on the 804 transaction, then
 * deletes it. Both paths run in one database transaction, share the route, stop, invoice and
 * invoice line held in fields, and a scan needs setValues first.
 */
package abs.ra.activity.returntostock;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.activity.InvoiceLineAdjustmentProcess;
import abs.ra.dao.CustomerProductDTO;
import abs.ra.dao.GarmentIDDTO;
import abs.ra.dao.InvoiceDTO;
import abs.ra.dao.InvoiceLineDTO;
import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.WearerDTO;
import abs.ra.dao.WearerInventoryDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.util.ABSDateUtils;
import abs.ra.util.Utils;

import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ScanReturnItemProcess
{
	public static final String TAG = ScanReturnItemProcess.class.getName();
	/**
	 * Cancel looks the garment up by ID code and wearer inventory ID only when the SMARTBARCODES
	 * module is on and the transaction's string1 has exactly this length; otherwise it looks it up
	 * by ID code alone.
	 */
	private static final int SMART_BARCODES_LENGTH = 10;
	
	private InvoiceLineDTO currentInvoiceLine;
	private RouteDTO currentRoute;
	private StopDTO currentStop;
	private InvoiceDTO currentInvoice;
	private GarmentIDDTO scannedGarment;
	private WearerInventoryDTO scannedWearerInventory;
	/**
	 * Set only when setValues gets a non-null inventory, otherwise it keeps its earlier value;
	 * createNewTransaction and the 804 transaction read it without a null check.
	 */
	private WearerDTO scannedWearer;
	private long   scantimestamp;
	/**
	 * Written by updateWearerInventory and copied into long6 by
	 * createReturnedGarmentScanTransaction, so within a scan those two must run in that order.
	 */
	private boolean qtyToBeReturnedLowered;
	
	/**
	 * Holds the 704 adjustment between creating or loading it and the invoice recalculation;
	 * updateAdjustmentTransaction works only on this field.
	 */
	private TransactionDTO invoiceAdjustmentTransaction;
	
	
	/**
	 * Route and stop are read once from the app's current IDs, so an instance belongs to the stop
	 * that was current when it was built.
	 */
	public ScanReturnItemProcess()
	{
		currentRoute = DatabaseHelper.getInstance().getRouteDbMgr().queryForId(RouteAssistantApp.getCurrentRouteID());
		currentStop = DatabaseHelper.getInstance().getStopDbMgr().queryForId(RouteAssistantApp.getCurrentStopID());
	}
	
	public void setValues(GarmentIDDTO scannedGarment, WearerInventoryDTO scannedWearerInventory, long scantimestamp) {
		this.scannedGarment          = scannedGarment;
		this.scannedWearerInventory  = scannedWearerInventory;
		this.scantimestamp           = scantimestamp;
		if (scannedWearerInventory != null)
			this.scannedWearer       = scannedWearerInventory.getWearerDTO();
	}

	public void processReturnItemScanned()
	{
		try
		{
			// ORMLite rolls back every write in the callable if any step throws; the exception is
			// then only logged, so callers get no sign of failure.
			TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Void>()
			{
				public Void call() throws Exception
				{
					// Order matters: the inventory update sets the flag the 804 transaction
					// stores, and the 804 must be saved before the invoice step updates its status
					// or long2.
					updateGarmentWithReturnedValue(scannedGarment, "Y");
					updateWearerInventory();
					TransactionDTO dto = createReturnedGarmentScanTransaction();		
					
					updateInvoiceLineAndRecalculateInvoice(dto);
					
					return null;
				}
			});
		}
		catch (Exception e)
		{
			RaLog.e("", e.getMessage(), e);
		}
	}	
	
	public void updateInvoiceLineAndRecalculateInvoice(TransactionDTO dto) throws SQLException
	{
		// The line comes from the wearer inventory's loss-charge invoice line ID, the same one the
		// 804 transaction was linked to.
		currentInvoiceLine = DatabaseHelper.getInstance().getInvoiceLineDbMgr().queryForId(scannedWearerInventory.getLossChargeInvoiceLine_ID());
		DatabaseHelper.getInstance().getInvoiceLineDbMgr().refresh(currentInvoiceLine);
		if (currentInvoiceLine != null)
		{
			currentInvoice = currentInvoiceLine.getInvoice();
			// On an invoice with status 1 the line is left as it is; only the scan transaction is
			// marked with the same status.
			if (currentInvoice != null && currentInvoice.getStatus() == 1)
			{
				// invoice has status 1: give the transaction status 1 as well
				dto.setStatus(1);
				DatabaseHelper.getInstance().getTransactionDBManager().update(dto);
			}
			else 
			{
				if (scannedWearerInventory.getLossStatus() == 3)
				{
					if (currentInvoiceLine.getAdjQty() > 0)
					{
						// Example: adjQty 3 at price 12.50 becomes 2 with adjAmt 25.0 and the
						// returned-items reason; adjQty 1 becomes 0 with adjAmt 0 and reason -1.
						currentInvoiceLine.setAdjQty(currentInvoiceLine.getAdjQty() - 1);
						currentInvoiceLine.setAdjAmt(currentInvoiceLine.getAdjQty() * currentInvoiceLine.getPrice());
						
						if (currentInvoiceLine.getAdjQty() == 0)
							currentInvoiceLine.setAdjReason_id(-1L);
						else
							currentInvoiceLine.setAdjReason_id(RouteAssistantApp.getAdjustReturnedItemsReasonCodeID());
					}			
				}
				else if (scannedWearerInventory.getLossStatus() == 2)
				{
					// Loss status 2 takes the return off the prebilled quantity instead and always
					// clears the reason; other statuses leave the line's quantities unchanged.
					if (currentInvoiceLine.getPrebilledQty() > 0)
					{
						currentInvoiceLine.setPrebilledQty(currentInvoiceLine.getPrebilledQty() - 1);
						currentInvoiceLine.setPrebilledAmt(currentInvoiceLine.getPrebilledQty() * currentInvoiceLine.getPrice());
						currentInvoiceLine.setAdjReason_id(-1L);
					}
				}
				
				DatabaseHelper.getInstance().getInvoiceLineDbMgr().update(currentInvoiceLine);
				
				// create adjustment transaction (not for loss status 1 or 2)
				if (scannedWearerInventory.getLossStatus() != 1 &&
					scannedWearerInventory.getLossStatus() != 2)
				{
					invoiceAdjustmentTransaction = createInvoiceAdjustmentTransaction();
					
					DatabaseHelper.getInstance().getTransactionDBManager().createOrUpdate(this.invoiceAdjustmentTransaction);
					
					// long2 links the scan to its adjustment; cancelReturnedItemTransaction reads
					// it to find the adjustment to undo.
					dto.setLong2(invoiceAdjustmentTransaction.getId());
					DatabaseHelper.getInstance().getTransactionDBManager().update(dto);
					
					// The stored 704 amount for this line and the new adjustment are both handed
					// to InvoiceLineAdjustmentProcess, which recalculates the invoice totals.
					double oldAdjustmentAmount = DatabaseHelper.getInstance().getTransactionDBManager().getOldAdjustmentAmountForLoss(currentInvoice.getId(), currentInvoiceLine.getId(), 704);
					
					InvoiceLineAdjustmentProcess adjProcess = new InvoiceLineAdjustmentProcess();
					adjProcess.setValues(currentInvoice, currentInvoiceLine, currentRoute, currentStop);
					adjProcess.recalculateInvoice(invoiceAdjustmentTransaction, oldAdjustmentAmount);
				}
				
			}
		}
		
	}
	
	private void updateWearerInventory() 
	{
		// nowReturned always rises by one, but qtyToBeReturned never goes below zero.
		scannedWearerInventory.setNowReturned(scannedWearerInventory.getNowReturned() + 1);
		qtyToBeReturnedLowered = scannedWearerInventory.getQtyToBeReturned() > 0;
		if (qtyToBeReturnedLowered)
			scannedWearerInventory.setQtyToBeReturned(scannedWearerInventory.getQtyToBeReturned() - 1);
		
		// nowBilled is only decreased for loss status 3
		if (scannedWearerInventory.getNowBilled() > 0 && scannedWearerInventory.getLossStatus() == 3)
			scannedWearerInventory.setNowBilled(scannedWearerInventory.getNowBilled() - 1);
		DatabaseHelper.getInstance().getWearerInventoryDBMgr().update(scannedWearerInventory);
	}

	private void updateGarmentWithReturnedValue(GarmentIDDTO garmentDto, String status) 
	{
		garmentDto.setReturned(status);
		DatabaseHelper.getInstance().getGarmentIDDBMgr().update(garmentDto);
	}

	private TransactionDTO createReturnedGarmentScanTransaction()
	{
		// Loaded here because the 804 transaction is built before
		// updateInvoiceLineAndRecalculateInvoice loads the line.
		currentInvoiceLine = DatabaseHelper.getInstance().getInvoiceLineDbMgr().queryForId(scannedWearerInventory.getLossChargeInvoiceLine_ID());
		// createNewTransaction may copy a currentInvoice left from an earlier call; the next two
		// lines clear it so the scan transaction carries no invoice.
		TransactionDTO dto = createNewTransaction(804);
		 
		CustomerProductDTO customerProduct = DatabaseHelper.getInstance().getCustProdDBMgr().
				getCustomerProduct(currentStop.getCustomerID(), scannedWearerInventory);			
		
		dto.setInvoiceDTO(null);
		dto.setInvoiceID(null);
		// With loss status 1 no line object is attached, yet the ID below is still the line's
		// original ID, or 0 when there is no line.
		dto.setInvoiceLineDTO(scannedWearerInventory.getLossStatus() != 1 ? currentInvoiceLine : null);
		dto.setInvoiceLineID(currentInvoiceLine != null ? currentInvoiceLine.getOriginal_id() : 0L);
		// stop with status 1: transaction gets status 1 and no invoice line
		if (currentStop.getStatus() == 1) 
		{
			dto.setStatus(1);
			dto.setInvoiceLineDTO(null);
			dto.setInvoiceLineID(null);
		}
		dto.setLongDate1(scantimestamp);
		// long6 0: the scan found none left to be returned, so a cancel gives none back
		dto.setLong6(qtyToBeReturnedLowered ? 1L : 0L);
		// string1 holds the garment ID code that cancel uses to find the garment again.
		dto.setLong1(scannedGarment.getId());
		dto.setString1(scannedGarment.getIdCode());
		dto.setString2(scannedWearer.getFullName());
		dto.setString3(scannedWearerInventory.getProductDTO().getProductDescription());
		dto.setCustomerProductDTO(customerProduct);
		
		DatabaseHelper.getInstance().getTransactionDBManager().createOrUpdate(dto);
		
		return dto;
	}
	
	private TransactionDTO createInvoiceAdjustmentTransaction() throws SQLException 
	{
		//check if existing adjustment transaction exists for the invoice line
		TransactionDTO adjustmentTransaction = DatabaseHelper.getInstance().getTransactionDBManager().
				getInvoiceLineTransactionByType(currentInvoice.getId(), currentInvoiceLine.getId(), 704);
		
		// Reusing the line's existing 704 keeps one adjustment per invoice line, so successive
		// scans count on the same record.
		if (adjustmentTransaction == null)
		{
			adjustmentTransaction = createNewTransaction(704);
		}
		
		if (currentInvoice != null)
		{
			adjustmentTransaction.setInvoiceDTO(currentInvoice);
			adjustmentTransaction.setInvoiceID(currentInvoice.getOriginal_id());
		}
		
		adjustmentTransaction.setInvoiceLineDTO(currentInvoiceLine);
		adjustmentTransaction.setInvoiceLineID(currentInvoiceLine.getOriginal_id());
		// Example: an existing adjustment with long1 -2 under inventory type 1 becomes -3; a new
		// one starts at -1 when its long1 is null.
		adjustmentTransaction.setLong1(computeLong1ValueForTransaction(adjustmentTransaction));
		adjustmentTransaction.setLong2(0l);
		// Example: long1 -3 with replacement price 15.00 gives double1 -45.00, rounded to the
		// app's number of amount decimals.
		adjustmentTransaction.setDouble1(Utils.round((adjustmentTransaction.getLong1() * scannedWearerInventory.getReplacementPrice()), RouteAssistantApp.getNoOfAmountDecimals()));
		adjustmentTransaction.setDouble2(null);
		adjustmentTransaction.setDouble3(currentInvoiceLine.getPrice());
		
		if (RouteAssistantApp.hasModule("VERTEXTAX"))
		{
			// Line type 9 takes its tax rate from the first generated invoice for the current
			// stop; other lines use their own tax percentage.
			if (currentInvoiceLine.getLineType() == 9)
			{
				InvoiceDTO firstGeneratedInvoiceForStop = DatabaseHelper.getInstance().getInvoiceDbMgr().getFirstGeneratedInvoiceForCurrentStop();
				double lossTaxPercentage = firstGeneratedInvoiceForStop.getLossTaxPercentage();
				// Example: long1 -1, replacement price 15.00, prebilledAmt 10.00 and tax 0.08 give
				// (-15 + 10) * 0.08 = -0.40.
				adjustmentTransaction.setDouble6(Utils.round(((adjustmentTransaction.getLong1() * scannedWearerInventory.getReplacementPrice() + currentInvoiceLine.getPrebilledAmt()) * lossTaxPercentage), RouteAssistantApp.getNoOfAmountDecimals()));				
			}
			else
			{
				adjustmentTransaction.setDouble6(Utils.round(((adjustmentTransaction.getLong1() * scannedWearerInventory.getReplacementPrice() + currentInvoiceLine.getPrebilledAmt()) * currentInvoiceLine.getTaxPercentage()), RouteAssistantApp.getNoOfAmountDecimals()));
			}
			adjustmentTransaction.setDouble7(currentInvoiceLine.getTotalTax());
		}
		
		adjustmentTransaction.setString1(currentInvoiceLine.getCode());
		adjustmentTransaction.setString2(currentInvoiceLine.getDescription());
		adjustmentTransaction.setString3(currentInvoiceLine.getWearerName());
		
		return adjustmentTransaction;
	}

	/**
	 * Returns the adjustment's quantity with this return counted as one more negative unit. A null
	 * long1 yields -1. With loss charge inventory type 2 the step is skipped while the line's
	 * computed adjustment quantity is not positive, so -2 stays -2.
	 */
	private long computeLong1ValueForTransaction(TransactionDTO adjustmentTransaction) 
	{
		long computeAdjustmentQty = 0;
		long returnedNewQty = -1;
		
		if (adjustmentTransaction.getLong1() != null)
			returnedNewQty = adjustmentTransaction.getLong1();
		
		if (adjustmentTransaction.getLong1() != null)
		{	
			// loss charge inventory type 2: only decrease while the adjustment quantity is positive
			if (RouteAssistantApp.getLossChargeInventoryType() == 2)
			{
				// Lines whose original ID is -1 leave the prebilled quantity out of the count.
				if (currentInvoiceLine.getOriginal_id() != -1)
					computeAdjustmentQty = DatabaseHelper.getInstance().getTransactionDBManager().computeAdjustmentQtyPerInvoiceLine(currentInvoiceLine.getId()) + currentInvoiceLine.getPrebilledQty();
				else
					computeAdjustmentQty = DatabaseHelper.getInstance().getTransactionDBManager().computeAdjustmentQtyPerInvoiceLine(currentInvoiceLine.getId());
				
				if (computeAdjustmentQty > 0)
					returnedNewQty--;
			}
			else
				returnedNewQty--;
		}
		
		return returnedNewQty;
	}
		
	/**
	 * Builds but does not save a transaction of the given type with status 0; it needs
	 * scannedWearer and scannedWearerInventory to be non-null.
	 */
	private TransactionDTO createNewTransaction(int type)
	{
		TransactionDTO dto = new TransactionDTO();
		
		dto.setRouteDto(currentRoute);
		dto.setRouteID(currentRoute.getOriginalRouteID());
		dto.setStopDto(currentStop);
		dto.setStopID(currentStop.getOriginal_id());
		dto.setType(type);
		dto.setStatus(0);
		dto.setMobileDeviceData(new MobileDeviceDataDTO(RouteAssistantApp.getCurrentMobileDeviceID()));
		dto.setSystemUserID(RouteAssistantApp.getCurrentSystemUserID());
		dto.setCustomerID(currentStop.getCustomerID());
		dto.setCreationTimestamp(ABSDateUtils.getLocalDateTimeLong());
		dto.setWearerDto(scannedWearer);
		dto.setWearerID(scannedWearer.getWearerID());
		dto.setWearerInvDto(scannedWearerInventory);
		dto.setWearerInvID(scannedWearerInventory.getWearerInventoryID());
		dto.setReasonCodeDTO(RouteAssistantApp.getAdjustReturnedItemsReasonCode());
		
		if (currentInvoice != null) {
			dto.setInvoiceDTO(currentInvoice);
			dto.setInvoiceID(currentInvoice.getOriginal_id());
		}
		
		return dto;
	}

	public void cancelReturnedItemTransaction(final TransactionDTO garmentTransaction)
	{
		try
		{
			TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), new Callable<Void>()
			{
				public Void call() throws Exception
				{
					// Short-circuit order matters: string1 length is only read when the module is
					// on.
					boolean smartBarcodesModule = RouteAssistantApp.hasModule("SMARTBARCODES") && garmentTransaction.getString1().length() == SMART_BARCODES_LENGTH;
					
					GarmentIDDTO garmentDto;
					
					if (smartBarcodesModule)
						// get garment using idcode and wearer inventory
						garmentDto = DatabaseHelper.getInstance().getGarmentIDDBMgr().getGarmentByIDCodeAndWearerInventoryID(garmentTransaction.getString1(), garmentTransaction.getStopDto().getCustomerID(), garmentTransaction.getWearerInvID());
					else
						garmentDto = DatabaseHelper.getInstance().getGarmentIDDBMgr().getGarmentByIDCode(garmentTransaction.getString1(), garmentTransaction.getStopDto().getCustomerID(), true);
					
					// update garment status
					updateGarmentWithReturnedValue(garmentDto, "N");
					
					// update wearerInventory count
					WearerInventoryDTO wiRet;
					// With smart barcodes the inventory comes from the transaction itself rather
					// than from the garment found by ID code.
					if (smartBarcodesModule)
						wiRet = DatabaseHelper.getInstance().getWearerInventoryDBMgr().getWearerInventoryById(garmentTransaction.getWearerInvID());
					else
						wiRet = DatabaseHelper.getInstance().getWearerInventoryDBMgr().getWearerInventoryById(garmentDto.getWearerInventoryID());
					
					// This reverses updateWearerInventory: qtyToBeReturned gets back only the one
					// that the scan took off.
					wiRet.setNowReturned(wiRet.getNowReturned() - 1);
					// A null long6 also counts as lowered, so only an explicit 0 keeps
					// qtyToBeReturned unchanged.
					if (!Long.valueOf(0).equals(garmentTransaction.getLong6()))
						wiRet.setQtyToBeReturned(wiRet.getQtyToBeReturned() + 1);
					
					// nowBilled is restored only for loss status 3; under inventory type 2 it is
					// restored only while qtyToBeReturned is below maxInv, e.g. 4 of 5.
					if (RouteAssistantApp.getLossChargeInventoryType() == 1 || 
						(RouteAssistantApp.getLossChargeInventoryType() == 2 && wiRet.getQtyToBeReturned() < wiRet.getMaxInv()))
					{
						if (wiRet.getLossStatus() == 3)
							wiRet.setNowBilled(wiRet.getNowBilled() + 1);
					}
						
					DatabaseHelper.getInstance().getWearerInventoryDBMgr().update(wiRet);
					
					// A scan transaction with status 1 never changed the invoice line, so there is
					// nothing to reverse there.
					if (garmentTransaction.getStatus() != 1)
					{
						// adjust invoiceline
						currentInvoiceLine = DatabaseHelper.getInstance().getInvoiceLineDbMgr().queryForId(wiRet.getLossChargeInvoiceLine_ID());
						DatabaseHelper.getInstance().getInvoiceLineDbMgr().refresh(currentInvoiceLine);
						if (currentInvoiceLine != null)
						{
							currentInvoice = currentInvoiceLine.getInvoice();
							if (currentInvoice != null && currentInvoice.getStatus() != 1)
							{
								// Under inventory type 2 this is the cap below which the line's
								// quantity may be raised again.
								int billedMaxInv = computeBilledMaxInvBasedOnDecreasedTrans(wiRet);
	
								if (wiRet.getLossStatus() == 3)
								{
									// Example: with billedMaxInv 3 and adjQty 2 the line rises to
									// 3; a further cancel leaves it at 3.
									if (RouteAssistantApp.getLossChargeInventoryType() == 1 ||
										(RouteAssistantApp.getLossChargeInventoryType() == 2 && currentInvoiceLine.getAdjQty() < billedMaxInv))
									{
										currentInvoiceLine.setAdjQty(currentInvoiceLine.getAdjQty() + 1);
										currentInvoiceLine.setAdjAmt((currentInvoiceLine.getAdjQty() * currentInvoiceLine.getPrice()));
									
										if (currentInvoiceLine.getAdjQty() == 0)
											currentInvoiceLine.setAdjReason_id(-1L);
										else
											currentInvoiceLine.setAdjReason_id(RouteAssistantApp.getAdjustReturnedItemsReasonCode().getReasonCodeID());
									}	
								}	
								else if (wiRet.getLossStatus() == 2)
								{
									if (RouteAssistantApp.getLossChargeInventoryType() == 1 ||
										(RouteAssistantApp.getLossChargeInventoryType() == 2 && currentInvoiceLine.getPrebilledQty() < billedMaxInv))
									{
										currentInvoiceLine.setPrebilledQty(currentInvoiceLine.getPrebilledQty() + 1);
										currentInvoiceLine.setPrebilledAmt((currentInvoiceLine.getPrebilledQty() * currentInvoiceLine.getPrice()));
										currentInvoiceLine.setAdjReason_id(-1L);
									}
									
								}
								
								DatabaseHelper.getInstance().getInvoiceLineDbMgr().update(currentInvoiceLine);
									
								// adjust adjustment transaction
								if (garmentTransaction.getLong2() != null && wiRet.getLossStatus() != 1)
								{
									invoiceAdjustmentTransaction = DatabaseHelper.getInstance().getTransactionDBManager().queryForId(garmentTransaction.getLong2());
									
									// An earlier cancel may have taken the shared adjustment to zero
									// and deleted it; then there is nothing left to undo.
									if (invoiceAdjustmentTransaction != null)
									{
										// The amount is taken before updateAdjustmentTransaction
										// changes it, so the recalculation sees both old and new
										// values.
										double oldAdjustmentAmount = invoiceAdjustmentTransaction.getDouble1();
										updateAdjustmentTransaction(wiRet.getReplacementPrice());
																	
										InvoiceLineAdjustmentProcess ilAdjProcess = new InvoiceLineAdjustmentProcess();
										ilAdjProcess.setValues(currentInvoice, currentInvoiceLine, currentRoute, currentStop);
										ilAdjProcess.recalculateInvoice(invoiceAdjustmentTransaction, oldAdjustmentAmount);
									}
								}							
							}
						}
					}
				
				// The scan transaction is deleted whatever the invoice branch did, as the last
				// write in the database transaction.
				DatabaseHelper.getInstance().getTransactionDBManager().delete(garmentTransaction);					
							
				return null;
				}

			});
		}
		catch (Exception e)
		{
			RaLog.e("", e.getMessage(), e);
		}
	}
	
	/**
	 * Example: a type 306 transaction with long6 8 and maxInv 5 gives 3; with no such transaction
	 * the result is maxInv.
	 */
	private int computeBilledMaxInvBasedOnDecreasedTrans(WearerInventoryDTO wiDto)
	{
		// for a type 306 transaction the billed max inventory is its long6 value minus max inventory
		int billedMaxInv = wiDto.getMaxInv();
		
		if (wiDto.getTransaction() != null && wiDto.getTransaction().getType() == 306)
			billedMaxInv = wiDto.getTransaction().getLong6().intValue() - billedMaxInv;
		
		return billedMaxInv;
	}

	/**
	 * Counts one return back: long1 -2 becomes -1 with double1 -15.0 at price 15.00, unrounded;
	 * reaching 0 deletes the adjustment.
	 */
	protected void updateAdjustmentTransaction(double replacementPrice)
	{
		if (invoiceAdjustmentTransaction != null)
		{
			invoiceAdjustmentTransaction.setLong1(invoiceAdjustmentTransaction.getLong1() + 1);
			invoiceAdjustmentTransaction.setDouble1(invoiceAdjustmentTransaction.getLong1() * replacementPrice);		
			
			if (invoiceAdjustmentTransaction.getLong1() == 0)
				DatabaseHelper.getInstance().getTransactionDBManager().delete(invoiceAdjustmentTransaction);
			else
				DatabaseHelper.getInstance().getTransactionDBManager().update(invoiceAdjustmentTransaction);
		}
	}	
	
	/**
	 * Each cancel runs in its own database transaction, so one failure is logged and the rest
	 * still go through; null or empty lists do nothing.
	 */
	public void cancelReturnItemTransactionFromList(List<TransactionDTO> garmentTransactions)
	{
		if (garmentTransactions != null && !garmentTransactions.isEmpty())
		{
			for (TransactionDTO dto :garmentTransactions)
			{
				cancelReturnedItemTransaction(dto);
			}
		}
	}
	
	
}
