/*
 * Recomputes the lines of one invoice that depend on a single edited line, and keeps the invoice's
 * running plus and minus adjustment totals in step. setValues must run first. It stores the
 * invoice, line, route and stop, seeds both totals from the invoice, and publishes the invoice and
 * line IDs to RouteAssistantApp, where later database lookups read them. recalculateInvoice then
 * takes the old adjustment out of the totals, recalculates up to five levels of special-charge
 * lines, adds the new adjustment, can rework the type-17 minimum line, and recomputes tax by one
 * of two module-dependent paths. Changed transactions collect in one shared list, which is saved
 * in a single batch along with the invoice.
 */
package abs.ra.activity;

import abs.ra.RouteAssistantApp;
import abs.ra.dao.AdjustAmount;
import abs.ra.dao.CustomerProductDTO;
import abs.ra.dao.InvoiceDTO;
import abs.ra.dao.InvoiceLineDTO;
import abs.ra.dao.ReasonCodeDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.util.ABSDateUtils;
import abs.ra.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class InvoiceLineAdjustmentProcess {

	protected static final String TAG = InvoiceLineAdjustmentActivity.class.getName();

	protected static final String SIZE_STAR = "*";
	protected static final String EMPTY_STRING = "";

	/**
	 * State set by setValues and read by most methods below, so any method that needs it fails on
	 * null fields until setValues has run.
	 */
	InvoiceDTO currentInvoice;
	InvoiceLineDTO currentInvoiceLine;
	RouteDTO currentRoute;
	StopDTO currentStop;
	/**
	 * Decimal places used when amounts are rounded through Utils.round; read once in setValues, so
	 * a later change in RouteAssistantApp is not seen until setValues runs again.
	 */
	int noOfDecimalsAmount;

	/**
	 * Running totals copied from the invoice and changed in place. The minus total is kept as a
	 * positive magnitude: a negative adjustment of -4 raises it by 4. The totals go back to
	 * currentInvoice only inside the per-tax-line loops of calculateTax and
	 * calculateAdjustmentsForVertex, so with no type-18 line they are never written back.
	 */
	double totalPlusAdjustment;
	double totalMinusAdjustment;

	/**
	 * currentInvoice must not be null, because its totals are read at once; route and stop are
	 * needed later by getNewTransactionDTO.
	 */
	public void setValues(InvoiceDTO invoiceDTO, InvoiceLineDTO invoiceLineDTO, RouteDTO routeDTO,
			StopDTO stopDTO) {

		currentInvoice = invoiceDTO;
		currentInvoiceLine = invoiceLineDTO;

		noOfDecimalsAmount = RouteAssistantApp.getNoOfAmountDecimals();
		totalMinusAdjustment = currentInvoice.getTotalMinusAdjustment();
		totalPlusAdjustment = currentInvoice.getTotalPlusAdjustment();
		currentRoute = routeDTO;
		currentStop = stopDTO;
		// Some lookups below read the invoice ID from RouteAssistantApp and others use
		// currentInvoice.getId(). They agree only because both come from the same invoice here.
		setGlobalData(invoiceDTO, invoiceLineDTO, routeDTO, stopDTO);

	}

	/**
	 * Protected so a subclass can change what is published; an override that does not set the
	 * invoice ID leaves the special-charge, tax and minimum lookups on whatever ID was set before.
	 */
	protected void setGlobalData(InvoiceDTO invoiceDTO, InvoiceLineDTO invoiceLineDTO,
			RouteDTO routeDTO, StopDTO stopDTO) {
		RouteAssistantApp.setCurrentInvoiceID(invoiceDTO.getId());
		RouteAssistantApp.setCurrentInvoiceLineID(invoiceLineDTO.getId());
	}

	/**
	 * Walks the current line's special-charge codes 1 to 5 in order. A level is reached only if
	 * every earlier code is non-empty and its line was found for the current invoice. Level 1 is
	 * recalculated directly. Each later level first uses getAmountPerSpecialCharge to add in the
	 * adjustments of the earlier levels whose code lists contain it, then recalculates its own
	 * line. adjustSpecialChargeLine reloads transactions from the database, so in-memory changes
	 * made to the list by earlier levels are not part of its sums.
	 */
	public void adjustSpecialCharge(double oldAdjustment, double newAdjustAmt,
			ArrayList<TransactionDTO> listOfTransactionAdjustedFirst, ReasonCodeDTO reasonCode) {

		// A null or empty first code ends the method with nothing adjusted.
		if (currentInvoiceLine.getSpecialChargeCode1() != null
				&& !currentInvoiceLine.getSpecialChargeCode1().equals(EMPTY_STRING)) {
			InvoiceLineDTO tempInvoiceLine = DatabaseHelper.getInstance().getInvoiceLineDbMgr()
					.getSpecialChargeByCode(RouteAssistantApp.getCurrentInvoiceID(),
							currentInvoiceLine.getSpecialChargeCode1());
			if (tempInvoiceLine != null) {
				// Under UNFCUSTOM a manually adjusted special-charge line stops the whole cascade
				// here, leaving every deeper level untouched as well; the same check repeats at
				// each level.
				if (isSpecialChargeLineManuallyAdjusted(tempInvoiceLine)) {
					return;
				}
				TransactionDTO tempTransaction = getTransactionFromList(
						listOfTransactionAdjustedFirst, tempInvoiceLine);
				// Each holds double1 of the matching level's existing transaction, or 0 when it
				// has none, and is fed to getAmountPerSpecialCharge for the deeper levels.
				double prebilledAmtTemp1 = 0;
				double prebilledAmtTemp2 = 0;
				double prebilledAmtTemp3 = 0;
				double prebilledAmtTemp4 = 0;

				if (tempTransaction != null) {
					prebilledAmtTemp1 = tempTransaction.getDouble1();
				}

				// Level 1 receives newAdjustAmt unchanged, and level number 1 makes the base the
				// extended lines that list this code in their first slot.
				AdjustAmount adjAmountPerLine = adjustSpecialChargeLine(tempInvoiceLine,
						tempTransaction, oldAdjustment, 0, newAdjustAmt, 1);
				addOrRemoveAdjustInfoToTransaction(listOfTransactionAdjustedFirst, tempTransaction,
						adjAmountPerLine.getAdjAmount(), tempInvoiceLine, reasonCode,
						adjAmountPerLine.getOverAmount());

				if (currentInvoiceLine.getSpecialChargeCode2() != null
						&& !currentInvoiceLine.getSpecialChargeCode2().equals(EMPTY_STRING)) {
					InvoiceLineDTO tempInvoiceLine2 = DatabaseHelper.getInstance()
							.getInvoiceLineDbMgr().getSpecialChargeByCode(
									RouteAssistantApp.getCurrentInvoiceID(),
									currentInvoiceLine.getSpecialChargeCode2());
					if (tempInvoiceLine2 != null) {
						if (isSpecialChargeLineManuallyAdjusted(tempInvoiceLine2)) {
							return;
						}

						TransactionDTO tempTransaction2 = getTransactionFromList(
								listOfTransactionAdjustedFirst, tempInvoiceLine2);

						if (tempTransaction2 != null) {
							prebilledAmtTemp2 = tempTransaction2.getDouble1();
						}

						// Starts from newAdjustAmt and adds level 1's adjustment only if level 2's
						// code appears among level 1's own codes. With newAdjustAmt 10, a level-1
						// adjustment of 2.5 and the code listed, the result is 12.5 with
						// prevAdjAmount equal to prebilledAmtTemp1; if it is not listed, the
						// result is 10 and 0.
						AdjustAmount adjAmountPerLine2 = getAmountPerSpecialCharge(
								tempInvoiceLine2, tempInvoiceLine, null, null, null, newAdjustAmt,
								adjAmountPerLine.getAdjAmount(), 0, 0, 0, prebilledAmtTemp1, 0, 0,
								0);

						// The accumulated amount goes in as newAdjAmt, and level number 2 makes
						// the base the extended lines whose second code slot holds this line's
						// code.
						AdjustAmount adjAmountPerLine2AfterSub = adjustSpecialChargeLine(
								tempInvoiceLine2, tempTransaction2, oldAdjustment,
								adjAmountPerLine2.getPrevAdjAmount(),
								adjAmountPerLine2.getAdjAmount(), 2);
						addOrRemoveAdjustInfoToTransaction(listOfTransactionAdjustedFirst,
								tempTransaction2, adjAmountPerLine2AfterSub.getAdjAmount(),
								tempInvoiceLine2, reasonCode, adjAmountPerLine2AfterSub
										.getOverAmount());

						if (currentInvoiceLine.getSpecialChargeCode3() != null
								&& !currentInvoiceLine.getSpecialChargeCode3().equals(EMPTY_STRING)) {
							InvoiceLineDTO tempInvoiceLine3 = DatabaseHelper.getInstance()
									.getInvoiceLineDbMgr().getSpecialChargeByCode(
											RouteAssistantApp.getCurrentInvoiceID(),
											currentInvoiceLine.getSpecialChargeCode3());
							if (tempInvoiceLine3 != null) {
								if (isSpecialChargeLineManuallyAdjusted(tempInvoiceLine3)) {
									return;
								}
								TransactionDTO tempTransaction3 = getTransactionFromList(
										listOfTransactionAdjustedFirst, tempInvoiceLine3);

								if (tempTransaction3 != null) {
									prebilledAmtTemp3 = tempTransaction3.getDouble1();
								}

								// Level 3 tests its code against both earlier lines; each earlier
								// line that lists it adds its own rounded adjustment and its
								// prebilled value.
								AdjustAmount adjAmountPerLine3 = getAmountPerSpecialCharge(
										tempInvoiceLine3, tempInvoiceLine, tempInvoiceLine2, null,
										null, newAdjustAmt, adjAmountPerLine.getAdjAmount(),
										adjAmountPerLine2AfterSub.getAdjAmount(), 0, 0,
										prebilledAmtTemp1, prebilledAmtTemp2, 0, 0);

								AdjustAmount adjAmountPerLine3AfterSub = adjustSpecialChargeLine(
										tempInvoiceLine3, tempTransaction3, oldAdjustment,
										adjAmountPerLine3.getPrevAdjAmount(),
										adjAmountPerLine3.getAdjAmount(), 3);
								addOrRemoveAdjustInfoToTransaction(
										listOfTransactionAdjustedFirst, tempTransaction3,
										adjAmountPerLine3AfterSub.getAdjAmount(), tempInvoiceLine3,
										reasonCode, adjAmountPerLine3AfterSub.getOverAmount());

								if (currentInvoiceLine.getSpecialChargeCode4() != null
										&& !currentInvoiceLine.getSpecialChargeCode4().equals(
												EMPTY_STRING)) {
									InvoiceLineDTO tempInvoiceLine4 = DatabaseHelper.getInstance()
											.getInvoiceLineDbMgr().getSpecialChargeByCode(
													RouteAssistantApp.getCurrentInvoiceID(),
													currentInvoiceLine.getSpecialChargeCode4());
									if (tempInvoiceLine4 != null) {
										if (isSpecialChargeLineManuallyAdjusted(tempInvoiceLine4)) {
											return;
										}

										TransactionDTO tempTransaction4 = getTransactionFromList(
												listOfTransactionAdjustedFirst, tempInvoiceLine4);

										if (tempTransaction4 != null) {
											prebilledAmtTemp4 = tempTransaction4.getDouble1();
										}
										AdjustAmount adjAmountPerLine4 = getAmountPerSpecialCharge(
												tempInvoiceLine4, tempInvoiceLine, tempInvoiceLine2,
												tempInvoiceLine3, null, newAdjustAmt, adjAmountPerLine
														.getAdjAmount(), adjAmountPerLine2AfterSub
														.getAdjAmount(), adjAmountPerLine3AfterSub
														.getAdjAmount(), 0, prebilledAmtTemp1,
												prebilledAmtTemp2, prebilledAmtTemp3, 0);

										AdjustAmount adjAmountPerLine4AfterSub = adjustSpecialChargeLine(
												tempInvoiceLine4, tempTransaction4, oldAdjustment,
												adjAmountPerLine4.getPrevAdjAmount(),
												adjAmountPerLine4.getAdjAmount(), 4);
										addOrRemoveAdjustInfoToTransaction(
												listOfTransactionAdjustedFirst, tempTransaction4,
												adjAmountPerLine4AfterSub.getAdjAmount(),
												tempInvoiceLine4, reasonCode,
												adjAmountPerLine4AfterSub.getOverAmount());

										if (currentInvoiceLine.getSpecialChargeCode5() != null
												&& !currentInvoiceLine.getSpecialChargeCode5()
														.equals(EMPTY_STRING)) {
											InvoiceLineDTO tempInvoiceLine5 = DatabaseHelper
													.getInstance()
													.getInvoiceLineDbMgr()
													.getSpecialChargeByCode(
															RouteAssistantApp
																	.getCurrentInvoiceID(),
															currentInvoiceLine
																	.getSpecialChargeCode5());
											if (tempInvoiceLine5 != null) {
												if (isSpecialChargeLineManuallyAdjusted(tempInvoiceLine5)) {
													return;
												}
												// No prebilled value is kept for level 5 because no
												// deeper level reads it.
												TransactionDTO tempTransaction5 = getTransactionFromList(
														listOfTransactionAdjustedFirst, tempInvoiceLine5);

												AdjustAmount adjAmountPerLine5 = getAmountPerSpecialCharge(
														tempInvoiceLine5, tempInvoiceLine,
														tempInvoiceLine2, tempInvoiceLine3,
														tempInvoiceLine4, newAdjustAmt,
														adjAmountPerLine.getAdjAmount(),
														adjAmountPerLine2AfterSub.getAdjAmount(),
														adjAmountPerLine3AfterSub.getAdjAmount(),
														adjAmountPerLine4AfterSub.getAdjAmount(),
														prebilledAmtTemp1, prebilledAmtTemp2,
														prebilledAmtTemp3, prebilledAmtTemp4);

												AdjustAmount adjAmountPerLine5AfterSub = adjustSpecialChargeLine(
														tempInvoiceLine5, tempTransaction5, oldAdjustment,
														adjAmountPerLine5.getPrevAdjAmount(),
														adjAmountPerLine5.getAdjAmount(), 5);
												addOrRemoveAdjustInfoToTransaction(
														listOfTransactionAdjustedFirst, tempTransaction5,
														adjAmountPerLine5AfterSub.getAdjAmount(),
														tempInvoiceLine5, reasonCode,
														adjAmountPerLine5AfterSub.getOverAmount());
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * True only when the UNFCUSTOM module is present and the line carries the manual-adjusted
	 * flag; without the module the flag is ignored.
	 */
	private boolean isSpecialChargeLineManuallyAdjusted(InvoiceLineDTO invoiceLineDTO){

		return RouteAssistantApp.hasModule("UNFCUSTOM") && invoiceLineDTO.isManualAdjusted();
	}

	/**
	 * Returns the first list entry whose invoice line has iDto's ID, or null; null entries and
	 * entries without an invoice line are skipped. iDto itself must not be null.
	 */
	public TransactionDTO getTransactionFromList(ArrayList<TransactionDTO> trDtos,
			InvoiceLineDTO iDto) {
		for (TransactionDTO transactionDTO : trDtos) {
			if ((transactionDTO != null) && (transactionDTO.getInvoiceLineDTO() != null)
					&& (transactionDTO.getInvoiceLineDTO().getId() == iDto.getId())) {
				return transactionDTO;
			}
		}
		return null;
	}

	/**
	 * Recomputes one special-charge line as a percentage of the amounts it applies to and returns
	 * the difference from its prebilled amount. The base is the prebilled amount of each extended
	 * line whose code at specialChargeLevel equals this line's code, plus double1 of those lines'
	 * type 701–706 transactions read from the database. Example: lines prebilled 100 and 50 with a
	 * 20 adjustment give a base of 170, so 5 percent gives 8.5; a minimum of 10 raises it to 10;
	 * with 7 prebilled the returned adjustment is 3, and overAmount is 170.
	 */
	public AdjustAmount adjustSpecialChargeLine(InvoiceLineDTO invoiceLine,
			TransactionDTO transaction, double oldAdjAmount, double prebilledAmt, double newAdjAmt,
			int specialChargeLevel) {

		double prebilledAmtFirst = 0.0;

		if (transaction != null) {
			prebilledAmtFirst = transaction.getDouble1();
		}

		double totalPrebilledAmtPerSCLine = 0;

		// The cast requires the manager to return an ArrayList; any other List type throws
		// ClassCastException here.
		ArrayList<InvoiceLineDTO> listOfAllInvoiceLinesExtendedPerInvoice = (ArrayList<InvoiceLineDTO>) DatabaseHelper
				.getInstance().getInvoiceLineDbMgr()
				.getAllLinesWithExtendYesPerInvoice(RouteAssistantApp.getCurrentInvoiceID());

		ArrayList<TransactionDTO> listOfTransactionAdjusted = DatabaseHelper.getInstance()
				.getTransactionDBManager()
				.getAllTransactionsForInvoice(RouteAssistantApp.getCurrentInvoiceID());

		for (InvoiceLineDTO invoiceLine2 : listOfAllInvoiceLinesExtendedPerInvoice) {
			// The lookup result is the receiver of equals, so it must not be null for any extended
			// line at this level.
			if (invoiceLine2.getSpecialChargeCodeValueByIndex(specialChargeLevel).equals(
					invoiceLine.getCode())) {

				totalPrebilledAmtPerSCLine = totalPrebilledAmtPerSCLine
						+ invoiceLine2.getPrebilledAmt();
			}

			// The transaction scan runs once per extended line, and a transaction counts only for
			// its own line, so each line's adjustments are added once.
			for (TransactionDTO transaction2 : listOfTransactionAdjusted) {
				if ((transaction2 != null)
						&& (transaction2.getInvoiceLineDTO() != null)
						&& (transaction2.getInvoiceLineDTO().getId() == invoiceLine2.getId())
						&& ((transaction2.getType() == 702)
								|| (transaction2.getType() == 701)
								|| (transaction2.getType() == 703)
								|| (transaction2.getType() == 704)
								|| (transaction2.getType() == 705) || (transaction2
								.getType() == 706))) {

					if (invoiceLine2.getSpecialChargeCodeValueByIndex(specialChargeLevel).equals(
							invoiceLine.getCode())) {
						// double1 is boxed; a null amount is skipped rather than unboxed.
						if (transaction2.getDouble1() != null) {
							totalPrebilledAmtPerSCLine = totalPrebilledAmtPerSCLine
									+ transaction2.getDouble1();
						}
					}
				}
			}
		}

		// The rounded base goes on the existing transaction now;
		// addOrRemoveAdjustInfoToTransaction writes the same rounded value to double2 again when
		// it keeps the transaction.
		if (transaction != null) {
			transaction
					.setDouble2(Utils.round(totalPrebilledAmtPerSCLine, noOfDecimalsAmount));
		}

		double SC_temp = Utils
				.round((invoiceLine.getPercentage() * totalPrebilledAmtPerSCLine) / 100,
						noOfDecimalsAmount);

		// A minimum of -999.0 means unset, so the floor is skipped.
		if ((SC_temp < invoiceLine.getMinAmount())
				&& (invoiceLine.getMinAmount() != -999.0)) {
			// if the special charge amount is less than the minimum amount of
			// the invoice line then use the minimum amount

			SC_temp = invoiceLine.getMinAmount();
		}

		// The cap applies only when it is set and above the minimum. With min 10 and max 8, a
		// charge of 12 stays 12.
		if ((SC_temp > invoiceLine.getMaxAmount()) && (invoiceLine.getMaxAmount() != -999.0)
				&& (invoiceLine.getMaxAmount() > invoiceLine.getMinAmount())) {
			SC_temp = invoiceLine.getMaxAmount();
		}

		// Left unrounded; addOrRemoveAdjustInfoToTransaction rounds it before storing.
		double adjAmt = SC_temp - invoiceLine.getPrebilledAmt();

		// Only extended lines feed the running totals, and a zero difference changes neither
		// total.
		if (invoiceLine.isExtend()) {

			if (adjAmt < 0) {
				totalMinusAdjustment = totalMinusAdjustment - adjAmt;
			} else if (adjAmt > 0) {
				totalPlusAdjustment = totalPlusAdjustment + adjAmt;
			}

		}

		AdjustAmount adjAmtObj = new AdjustAmount();
		adjAmtObj.setAdjAmount(adjAmt);
		adjAmtObj.setOverAmount(Utils.round(totalPrebilledAmtPerSCLine, noOfDecimalsAmount));
		return adjAmtObj;
	}

	/**
	 * Reconciles one line's transaction with a newly computed adjustment. It deletes the
	 * transaction when nothing is left to record, declines to create one when there is nothing to
	 * record, and otherwise creates or updates it in place. Amounts are compared after rounding,
	 * so a residue such as 0.0000001 counts as zero.
	 */
	public void addOrRemoveAdjustInfoToTransaction(
			ArrayList<TransactionDTO> listOfTransactionAdjusted, TransactionDTO transaction,
			double adjAmount, InvoiceLineDTO invoiceLineDTO, ReasonCodeDTO reasonCode,
			double overAmt) {

		double round_adjAmount = Utils.round(adjAmount, noOfDecimalsAmount);
		double round_overAmt = Utils.round(overAmt, noOfDecimalsAmount);

		// An existing transaction whose adjustment rounds to 0 and whose base equals the line's
		// stored overAmt is removed from the list and deleted from the database at once, not in
		// the final batch. It must be an element of the list, because remove with the index -1
		// throws.
		if (transaction != null && round_adjAmount == 0
				&& round_overAmt == invoiceLineDTO.getOverAmt()) {
			listOfTransactionAdjusted.remove(listOfTransactionAdjusted.indexOf(transaction));
			DatabaseHelper.getInstance().getTransactionDBManager().delete(transaction);
			return;
		}

		// With no existing transaction, nothing is created when the rounded amount is 0, or when
		// currentInvoiceLine, the edited line rather than the one passed in, has type 16 and a
		// non-zero minimum.
		if (transaction == null
				&& ((round_adjAmount == 0) || (currentInvoiceLine.getLineType() == 16
						&& currentInvoiceLine.getMinAmount() != 0.0)))

		{
			return;
		}

		// If it is not in the list
		if (transaction == null) {
			// The new transaction is only appended to the list; the caller's batch save persists
			// it.
			transaction = getNewTransactionDTO();
			listOfTransactionAdjusted.add(transaction);
		}

		// When this module is present, double6 holds (prebilled + rounded adjustment) multiplied
		// by the tax percentage with no division by 100, and double7 holds the line's stored total
		// tax. calculateAdjustmentsForVertex later adds double6 minus double7 to the totals.
		if (RouteAssistantApp.hasModule("VERTEXTAX")){
			double currentDivTotalTax = (invoiceLineDTO.getPrebilledAmt() + round_adjAmount)
					* invoiceLineDTO.getTaxPercentage();
			transaction.setDouble6(Utils.round(currentDivTotalTax,RouteAssistantApp.getNoOfAmountDecimals()));

			transaction.setDouble7(invoiceLineDTO.getTotalTax());
		}

		
		// Amount, base, reason, line and timestamps are overwritten every time, so a reused
		// transaction keeps none of its earlier values in these fields.
		transaction.setDouble1(round_adjAmount);
		transaction.setDouble2(round_overAmt);
		transaction.setReasonCodeDTO(reasonCode);
		transaction.setCreationTimestamp(ABSDateUtils.getLocalDateTimeLong());
		transaction.setInvoiceLineDTO(invoiceLineDTO);
		transaction.setInvoiceLineID(invoiceLineDTO.getOriginal_id());
		transaction.setLongDate1(ABSDateUtils.fromLocalDateTimeToLong(ABSDateUtils.getLocalDateTime()));

		// A zero or positive amount sets type 702 and a negative one 701.
		if (transaction.getDouble1() >= 0) {
			transaction.setType(702);
		} else {
			transaction.setType(701);
		}
		// Only a status of -1 is reset to 0; any other status on a reused transaction is kept.
		if (transaction.getStatus() == -1)
			transaction.setStatus(0);
	}

	/**
	 * Builds an unsaved transaction linked to the current route, stop and invoice, with status 0.
	 * currentRoute and currentStop must be non-null. The amount, type and invoice line are left
	 * for the caller to fill.
	 */
	public TransactionDTO getNewTransactionDTO() {

		TransactionDTO transaction = new TransactionDTO();

		transaction.setRouteDto(currentRoute);

		transaction.setRouteID(currentRoute.getOriginalRouteID());

		transaction.setStopDto(this.currentStop);

		transaction.setStopID(currentStop.getOriginal_id());

		transaction.setStatus(0);

		transaction.setInvoiceDTO(currentInvoice);
		transaction.setInvoiceID(currentInvoice.getOriginal_id());

		transaction.setMobileDeviceData(currentRoute.getMobileDeviceData());
		transaction.setSystemUserID(RouteAssistantApp.getCurrentSystemUserID());
		transaction.setLongDate1(ABSDateUtils.fromLocalDateTimeToLong(ABSDateUtils.getLocalDateTime()));

		return transaction;
	}

	public AdjustAmount getAmountPerSpecialCharge(InvoiceLineDTO invoiceLine,
			InvoiceLineDTO previousInvoiceLine1, InvoiceLineDTO previousInvoiceLine2,
			InvoiceLineDTO previousInvoiceLine3, InvoiceLineDTO previousInvoiceLine4, double adjAmt,
			double prevAdjAmt1, double prevAdjAmt2, double prevAdjAmt3, double prevAdjAmt4,
			double prebilledAmtFirst, double prebilledAmtSecond, double prebilledAmtThird,
			double prebilledAmtFourth) {

		if (previousInvoiceLine1 == null && previousInvoiceLine2 == null
				&& previousInvoiceLine3 == null && previousInvoiceLine4 == null) {
			return null;
		}

		AdjustAmount totalAmount = new AdjustAmount();
		totalAmount.setAdjAmount(adjAmt);
		totalAmount.setPrevAdjAmount(0);

		if (isInPreviousSpecialCharges(invoiceLine.getCode(), previousInvoiceLine1)) {
			totalAmount.setAdjAmount(Utils.round((totalAmount.getAdjAmount() + prevAdjAmt1),
					noOfDecimalsAmount));
			totalAmount.setPrevAdjAmount(Utils.round((totalAmount.getPrevAdjAmount() + prebilledAmtFirst),
					noOfDecimalsAmount));
		}

		if (isInPreviousSpecialCharges(invoiceLine.getCode(), previousInvoiceLine2)) {
			totalAmount.setAdjAmount(Utils.round((totalAmount.getAdjAmount() + prevAdjAmt2),
					noOfDecimalsAmount));
			totalAmount.setPrevAdjAmount(Utils.round((totalAmount.getPrevAdjAmount()
					+ prebilledAmtSecond), noOfDecimalsAmount));
		}

		if (isInPreviousSpecialCharges(invoiceLine.getCode(), previousInvoiceLine3)) {
			totalAmount.setAdjAmount(Utils.round((totalAmount.getAdjAmount() + prevAdjAmt3),
					noOfDecimalsAmount));
			totalAmount.setPrevAdjAmount(Utils.round((totalAmount.getPrevAdjAmount() + prebilledAmtThird),
					noOfDecimalsAmount));
		}

		if (isInPreviousSpecialCharges(invoiceLine.getCode(), previousInvoiceLine4)) {
			totalAmount.setAdjAmount(Utils.round((totalAmount.getAdjAmount() + prevAdjAmt4),
					noOfDecimalsAmount));
			totalAmount.setPrevAdjAmount(Utils.round((totalAmount.getPrevAdjAmount() + prebilledAmtFourth),
					noOfDecimalsAmount));
		}

		return totalAmount;
	}

	/**
	 * True when code equals any of the previous line's five codes. A null line or a null slot
	 * never matches, and a null code returns false because equals(null) is false.
	 */
	public boolean isInPreviousSpecialCharges(String code, InvoiceLineDTO previousInvoiceLine) {

		if (previousInvoiceLine == null) {
			return false;
		}

		return ((previousInvoiceLine.getSpecialChargeCode1() != null && previousInvoiceLine
				.getSpecialChargeCode1().equals(code))
				|| (previousInvoiceLine.getSpecialChargeCode2() != null && previousInvoiceLine
						.getSpecialChargeCode2().equals(code))
				|| (previousInvoiceLine.getSpecialChargeCode3() != null && previousInvoiceLine
						.getSpecialChargeCode3().equals(code))
				|| (previousInvoiceLine.getSpecialChargeCode4() != null && previousInvoiceLine
						.getSpecialChargeCode4().equals(code))
				|| (previousInvoiceLine.getSpecialChargeCode5() != null && previousInvoiceLine
						.getSpecialChargeCode5().equals(code)));
	}

	/**
	 * Keeps the reason code of the last qualifying line in list order that has a transaction, so
	 * later lines override earlier ones. A line qualifies when its line number is positive, it is
	 * extended, and its type is neither 14 nor in 16–18. Returns null when no line qualifies or
	 * when the last transaction found has no reason.
	 */
	public ReasonCodeDTO getReasonCodeDTO(ArrayList<InvoiceLineDTO> listOfInvoiceLines,
			ArrayList<TransactionDTO> listOfTransactionAdjustedFirst) {
		ReasonCodeDTO reasonCodeDTO_temp = null;

		for (InvoiceLineDTO invoiceLine : listOfInvoiceLines) {
			if ((invoiceLine.getLineNumber() > 0) && (invoiceLine.isExtend())
					&& (invoiceLine.getLineType() != 14)
					&& (!((invoiceLine.getLineType() >= 16) && (invoiceLine
							.getLineType() <= 18)))) {

				TransactionDTO transaction = getTransactionFromList(
						listOfTransactionAdjustedFirst, invoiceLine);

				if (transaction != null) {
					reasonCodeDTO_temp = transaction.getReasonCodeDTO();
				}
			}
		}
		return reasonCodeDTO_temp;
	}

	/**
	 * For each invoice line of type 18 it does four things in order. It backs that line's current
	 * transaction out of the totals, rebuilds its base from the lines of the same tax type, stores
	 * the recomputed adjustment, and adds the resulting transaction back into the totals. The
	 * totals are copied to currentInvoice after every tax line, so the last copy holds them all.
	 */
	public void calculateTax(ArrayList<InvoiceLineDTO> listOfInvoiceLines,
			ArrayList<TransactionDTO> listOfTransactionAdjustedFirst, ReasonCodeDTO reasonCode,
			TransactionDTO transaction2) {

		List<InvoiceLineDTO> listOfTaxLines = DatabaseHelper.getInstance().getInvoiceLineDbMgr()
				.getInvoiceLineByLineType(RouteAssistantApp.getCurrentInvoiceID(), 18);

		// Declared outside the loop: once a manually adjusted line under UNFCUSTOM fills it from
		// transaction2, the same reason is used for every later tax line.
		ReasonCodeDTO reasonCode_temp = reasonCode;

		for (InvoiceLineDTO taxInvoiceLine : listOfTaxLines) {

			if (taxInvoiceLine == null) {
				continue;
			}

			TransactionDTO transaction = null;

			// the last transaction of the tax line is used
			for (TransactionDTO transactionDTO : listOfTransactionAdjustedFirst) {
				if ((transactionDTO != null)
						&& (transactionDTO.getInvoiceLineDTO() != null)
						&& (transactionDTO.getInvoiceLineDTO().getId() == taxInvoiceLine.getId())) {
					transaction = transactionDTO;
				}
			}
			// Backing the old amount out before recomputing keeps the amount added back at the end
			// from counting twice.
			computePlusAdjustmentByDecreasingAndMinusAdjustmentByIncreasing(taxInvoiceLine, transaction);

			double taxableAmount = 0;

			for (InvoiceLineDTO invoiceLine : listOfInvoiceLines) {
				if (invoiceLine.getLineType() == 18) {
					continue;
				}

				// A line enters this base when its tax type matches, it is extended, and it does
				// not both suppress state tax and face a tax line whose code equals the stop's
				// customer state.
				if ((invoiceLine.getTaxType() == taxInvoiceLine.getTaxType())
						&& (invoiceLine.isExtend() == true)
						&& (!invoiceLine.isSuppressStateTax() || !taxInvoiceLine.getCode().equals(
								currentStop.getCustomerState()))) {

					if (RouteAssistantApp.hasModule("UNFCUSTOM")
							&& invoiceLine.isManualAdjusted() && reasonCode_temp == null) {
						reasonCode_temp = transaction2.getReasonCodeDTO();
					}

					// The base is the line's prebilled amount plus its adjustment transactions,
					// which the helper adds on the next step.
					taxableAmount = taxableAmount + invoiceLine.getPrebilledAmt();

					taxableAmount = searchIfCurrentLineHasAnAdjustmentTransactions(
							listOfTransactionAdjustedFirst, transaction2, taxableAmount,
							invoiceLine);
				}
			}
			// The base is passed as overAmt so it can be compared with the tax line's stored
			// overAmt, letting a transaction that no longer changes anything be deleted.
			double adjAmount = calculateTaxAdjustmentAmount(taxInvoiceLine, taxableAmount);

			addOrRemoveAdjustInfoToTransaction(listOfTransactionAdjustedFirst, transaction,
					adjAmount, taxInvoiceLine, reasonCode_temp, taxableAmount);

			// Looked up again because the previous call may have created, reused or deleted the
			// transaction; a deleted one is not found, so nothing is added back.
			transaction = getTransactionFromList(listOfTransactionAdjustedFirst, taxInvoiceLine);
			computePlusAdjustmentByIncreasingAndMinusAdjustmentByDecreasing(taxInvoiceLine, transaction);

			currentInvoice.setTotalPlusAdjustment(Utils.round(totalPlusAdjustment, noOfDecimalsAmount));
			currentInvoice.setTotalMinusAdjustment(Utils.round(totalMinusAdjustment, noOfDecimalsAmount));
		}
	}

	/**
	 * Subtracts a transaction's double1 from the total matching its sign: a negative amount
	 * shrinks the minus magnitude and a positive one shrinks the plus total. A zero amount, a null
	 * transaction or a non-extended line changes nothing.
	 */
	private void computePlusAdjustmentByDecreasingAndMinusAdjustmentByIncreasing(
			InvoiceLineDTO invoiceLineDTO, TransactionDTO transactionDTO) {
		if (invoiceLineDTO.isExtend()) {

			if ((transactionDTO != null) && (transactionDTO.getDouble1() < 0)) {

				totalMinusAdjustment = totalMinusAdjustment
						+ transactionDTO.getDouble1();

			} else if ((transactionDTO != null) && (transactionDTO.getDouble1() > 0)) {
				totalPlusAdjustment = totalPlusAdjustment - transactionDTO.getDouble1();
			}
		}
	}

	/**
	 * Inverse of the method above; calling both with the same transaction leaves the totals as
	 * they were.
	 */
	private void computePlusAdjustmentByIncreasingAndMinusAdjustmentByDecreasing(
			InvoiceLineDTO invoiceLineDTO, TransactionDTO transactionDTO) {
		if (invoiceLineDTO.isExtend()) {

			if ((transactionDTO != null) && (transactionDTO.getDouble1() < 0)) {

				totalMinusAdjustment = totalMinusAdjustment
						- transactionDTO.getDouble1();

			} else if ((transactionDTO != null) && (transactionDTO.getDouble1() > 0)) {
				totalPlusAdjustment = totalPlusAdjustment + transactionDTO.getDouble1();
			}
		}
	}

	/**
	 * Adds to taxableAmount the double1 of each list transaction for this line whose type is
	 * 701–706. Null amounts are skipped, as are those avoidTaxCalculationBasedOnProduct excludes
	 * for transaction2's product. transaction2 is dereferenced whenever a transaction matches, so
	 * it must be non-null then.
	 */
	private double searchIfCurrentLineHasAnAdjustmentTransactions(
			ArrayList<TransactionDTO> listOfTransactionAdjustedFirst,
			TransactionDTO transaction2, double taxableAmount, InvoiceLineDTO invoiceLine) {
		for (TransactionDTO transactionDTO : listOfTransactionAdjustedFirst) {

			if ((transactionDTO != null)
					&& (transactionDTO.getInvoiceLineDTO() != null)
					&& (transactionDTO.getInvoiceLineDTO().getId() == invoiceLine.getId())
					&& ((transactionDTO.getType() == 702)
							|| (transactionDTO.getType() == 701)
							|| (transactionDTO.getType() == 703)
							|| (transactionDTO.getType() == 704)
							|| (transactionDTO.getType() == 705) || (transactionDTO
							.getType() == 706))) {

				if ((transactionDTO.getDouble1() != null)) {

					if (!avoidTaxCalculationBasedOnProduct(transaction2
							.getCustomerProductDTO(), transactionDTO)) {
						taxableAmount = taxableAmount + transactionDTO.getDouble1();
					}
				}
			}
		}
		return taxableAmount;
	}

	/**
	 * Takes the percentage of the base, rounds it, floors it at the minimum and caps it at the
	 * maximum, then returns the difference from the tax line's prebilled amount. Here 0, not
	 * -999.0, means a bound is unset. Example: base 250 at 8 percent gives 20; a minimum of 25
	 * raises it to 25; with 22 prebilled it returns 3. The cap runs after the floor with no
	 * comparison between them, so a maximum below the minimum wins.
	 */
	private double calculateTaxAdjustmentAmount(InvoiceLineDTO taxInvoiceLine, double taxableAmount) {
		double calculatedTaxAmount = Utils.round(((taxableAmount * taxInvoiceLine.getPercentage()) / 100),
				noOfDecimalsAmount);

		if ((calculatedTaxAmount < taxInvoiceLine.getMinAmount() && taxInvoiceLine.getMinAmount() != 0)) {
			// if totalTax is less than minimum amount of the tax line then make
			// the total tax the minimum amount
			calculatedTaxAmount = taxInvoiceLine.getMinAmount();
		}

		if ((calculatedTaxAmount > taxInvoiceLine.getMaxAmount() && taxInvoiceLine
				.getMaxAmount() != 0)) {

			calculatedTaxAmount = taxInvoiceLine.getMaxAmount();
		}

		return calculatedTaxAmount - taxInvoiceLine.getPrebilledAmt();
	}

	/**
	 * True, so the amount stays out of the tax base, when a product is given and either the type
	 * is 703 or 706 without isLossChargeTax, or the type is 705 without isDamageChargeTax. With no
	 * product nothing is excluded.
	 */
	private boolean avoidTaxCalculationBasedOnProduct(CustomerProductDTO customerProductDTO,
			TransactionDTO transactionDTO) {
		return customerProductDTO != null
				&& (((transactionDTO.getType() == 703 || transactionDTO
						.getType() == 706) && !customerProductDTO
						.isLossChargeTax()) || (transactionDTO.getType() == 705 && !customerProductDTO
						.isDamageChargeTax()));
	}

	/**
	 * Takes the edited line's previous adjustment out of the totals, for extended lines only; zero
	 * goes to the else branch and adds 0, changing nothing.
	 */
	public void addingOldAdjAmount(double oldAdjustment) {

		if (currentInvoiceLine.isExtend()) {

			if (oldAdjustment > 0) {
				totalPlusAdjustment = totalPlusAdjustment - oldAdjustment;
			} else {
				totalMinusAdjustment = totalMinusAdjustment + oldAdjustment;
			}
		}
	}

	/**
	 * Adds the edited line's new adjustment to the total matching its sign; zero or a non-extended
	 * line changes nothing.
	 */
	public void addingNewAdjAmount(double newAdjAmount) {

		if (currentInvoiceLine.isExtend()) {

			if (newAdjAmount > 0) {
				totalPlusAdjustment = totalPlusAdjustment + newAdjAmount;
			} else if (newAdjAmount < 0) {
				totalMinusAdjustment = totalMinusAdjustment - newAdjAmount;
			}
		}
	}

	/**
	 * Recomputes the type-17 line as the gap between the invoice minimum and what the lines
	 * subject to the minimum now add up to. It runs only when exactly one such line exists. Its
	 * old adjustment leaves the totals first and the new one enters after it is stored. Example: a
	 * minimum of 500 against 420 prebilled plus 30 adjusted gives 50; with 40 prebilled on the
	 * minimum line the adjustment is 10.
	 */
	public void recalculateMininumInvoiceAmountLine(
			ArrayList<InvoiceLineDTO> listOfInvoiceLineExtendFirst,
			ArrayList<TransactionDTO> listOfTransactionAdjustedFirst, ReasonCodeDTO reasonCode) {
		ArrayList<InvoiceLineDTO> minInvLineList = DatabaseHelper.getInstance()
				.getInvoiceLineDbMgr().getInvoiceLineByLineType(
						RouteAssistantApp.getCurrentInvoiceID(), 17);

		InvoiceLineDTO minInvLine = (minInvLineList.size() == 1) ? minInvLineList.get(0) : null;

		if (minInvLine != null) {
			double totalInvAmt = currentInvoice.getMinInvoiceAmount();
			double adjTransactionAmt = 0;

			TransactionDTO miscTransaction = getTransactionFromList(
					listOfTransactionAdjustedFirst, minInvLine);

			if (miscTransaction != null) {
				adjTransactionAmt = miscTransaction.getDouble1();
			}

			if (adjTransactionAmt > 0) {
				totalPlusAdjustment = totalPlusAdjustment - adjTransactionAmt;
			} else if (adjTransactionAmt < 0) {
				totalMinusAdjustment = totalMinusAdjustment + adjTransactionAmt;
			}
			double totalPrebillAmt = 0;

			// The list holds only the extended lines loaded by the caller; every one except the
			// minimum line that is subject to the minimum adds its prebilled amount.
			for (InvoiceLineDTO invoiceLine : listOfInvoiceLineExtendFirst) {
				if (invoiceLine.getId() != minInvLine.getId() && invoiceLine.isSubjectToMin()) {

					totalPrebillAmt = totalPrebillAmt + invoiceLine.getPrebilledAmt();
				}
			}

			// Each transaction's line is refreshed from the database before its flags are read.
			// Every entry must therefore carry an invoice line, since it is refreshed and
			// dereferenced without a check.
			for (TransactionDTO transaction : listOfTransactionAdjustedFirst) {
				DatabaseHelper.getInstance().getInvoiceLineDbMgr()
						.refresh(transaction.getInvoiceLineDTO());

				if (transaction.getInvoiceLineDTO().isSubjectToMin()
						&& ((transaction.getType() == 702)
								|| (transaction.getType() == 701)
								|| (transaction.getType() == 703)
								|| (transaction.getType() == 704)
								|| (transaction.getType() == 705) || (transaction
								.getType() == 706))) {

					if (transaction.getDouble1() != null && transaction.getInvoiceLineDTO().isExtend()) {
						totalPrebillAmt = totalPrebillAmt + transaction.getDouble1();
					}
				}
			}
			double minTemp = Utils.round((totalInvAmt - totalPrebillAmt), noOfDecimalsAmount);

			// When the other lines already exceed the minimum, the target is clamped to 0 and the
			// adjustment removes whatever the line had prebilled.
			if (minTemp < 0) {
				minTemp = 0;
			}

			double adjAmt = minTemp - minInvLine.getPrebilledAmt();

			// adjAmt is passed as both amount and base, so a kept transaction ends with double2
			// equal to double1.
			addOrRemoveAdjustInfoToTransaction(listOfTransactionAdjustedFirst, miscTransaction,
					adjAmt, minInvLine, reasonCode, adjAmt);

			if (adjAmt > 0) {
				totalPlusAdjustment = totalPlusAdjustment + adjAmt;
			} else if (adjAmt < 0) {
				totalMinusAdjustment = totalMinusAdjustment - adjAmt;
			}
		}
	}

	/**
	 * Recalculates without reworking the minimum invoice line.
	 */
	public void recalculateInvoice(TransactionDTO transactionDTO, double oldAdjustment) {
		recalculateInvoice(transactionDTO, oldAdjustment, false);
	}

	/**
	 * Entry point for one edited line: transactionDTO carries the new adjustment in double1, and
	 * oldAdjustment is the value it replaces. The reason code is read before anything changes. The
	 * old amount leaves the totals before the special-charge cascade and the new one enters after
	 * it. Minimum and tax lines come last because they depend on all other lines, and then the
	 * shared list is batch-saved and the invoice updated.
	 */
	public void recalculateInvoice(TransactionDTO transactionDTO, double oldAdjustment,
			boolean isRecalculateInvoiceMininum) {
		// double1 is unboxed here, so it must not be null.
		double newAdjAmount = transactionDTO.getDouble1();
		ArrayList<InvoiceLineDTO> listOfInvoiceLineExtendFirst = (ArrayList<InvoiceLineDTO>) DatabaseHelper
				.getInstance().getInvoiceLineDbMgr()
				.getAllLinesWithExtendYesPerInvoice(currentInvoice.getId());

		ArrayList<TransactionDTO> listOfTransactionAdjustedFirst = DatabaseHelper.getInstance()
				.getTransactionDBManager().getAllTransactionsForInvoice(currentInvoice.getId());

		ReasonCodeDTO reasonCode_temp = getReasonCodeDTO(listOfInvoiceLineExtendFirst,
				listOfTransactionAdjustedFirst);

		addingOldAdjAmount(oldAdjustment);

		adjustSpecialCharge(oldAdjustment, newAdjAmount,
				listOfTransactionAdjustedFirst, reasonCode_temp);

		addingNewAdjAmount(newAdjAmount);

		if (isRecalculateInvoiceMininum) {
			recalculateMininumInvoiceAmountLine(listOfInvoiceLineExtendFirst,
					listOfTransactionAdjustedFirst, reasonCode_temp);
		}

		// Under this module, createAdjustmentTransactionForTaxLine deletes and recreates the tax
		// transactions in the database itself. The deleted ones are dropped from the list so the
		// batch save below does not write them back.
		if (RouteAssistantApp.hasModule("VERTEXTAX")) {
			List<TransactionDTO> taxTransactions = createAdjustmentTransactionForTaxLine(
					listOfTransactionAdjustedFirst, reasonCode_temp);

			if (listOfTransactionAdjustedFirst != null
					&& !listOfTransactionAdjustedFirst.isEmpty()) {
				listOfTransactionAdjustedFirst.removeAll(taxTransactions);
			}

		} else {
			// Otherwise each type-18 line is adjusted in place and kept in the shared list for the
			// batch.
			calculateTax(listOfInvoiceLineExtendFirst, listOfTransactionAdjustedFirst,
					reasonCode_temp, transactionDTO);
		}

		// New and changed transactions are saved together; those deleted earlier were already
		// taken out of the list.
		if (listOfTransactionAdjustedFirst != null && listOfTransactionAdjustedFirst.size() > 0) {
			DatabaseHelper.getInstance().getTransactionDBManager()
					.createOrUpdateListOfRecordsInBatch(listOfTransactionAdjustedFirst);
		}

		// Persists the totals that the tax step copied into currentInvoice.
		DatabaseHelper.getInstance().getInvoiceDbMgr().update(currentInvoice);
	}

	/**
	 * For every tax line type, adds the tax difference (double6 - double7) of each not yet
	 * processed transaction to the invoice plus or minus adjustment totals and marks the
	 * transaction as processed (double20 = 1).
	 * */
	public void calculateAdjustmentsForVertex () {
		// The tax lines come from a query that takes no invoice argument; each line's tax type
		// then selects the current invoice's transactions.
		List<InvoiceLineDTO> taxLines = DatabaseHelper.getInstance().getInvoiceLineDbMgr().getInvoiceLineGroupedByLineType(18);

		for (InvoiceLineDTO taxLine : taxLines) {
			ArrayList<TransactionDTO> transactionList = DatabaseHelper.getInstance().getTransactionDBManager().getAllTransactionsForInvoiceForVertexTax(currentInvoice.getId(), taxLine.getTaxType());

			List<TransactionDTO> updatedTransactions = new ArrayList<>();

			for (TransactionDTO transaction : transactionList) {
				// Setting double20 to 1 stops a later call from counting the same difference
				// twice. double6 and double7 are unboxed before the type test, so both must be set
				// on every unprocessed transaction.
				if (transaction.getDouble20() == null || transaction.getDouble20() <= 0) {
					updatedTransactions.add(transaction);

					double adjustment = transaction.getDouble6() - transaction.getDouble7();
					transaction.setDouble20(1.0);

					// tax adjustment increase
					if (transaction != null
							&& transaction.getInvoiceLineDTO() != null
							&& (transaction.getType() == 702
									|| transaction.getType() == 703
									|| transaction.getType() == 705 || transaction
									.getType() == 706) && transaction.getDouble6() != null) {
						totalPlusAdjustment += adjustment;

					} else if (transaction != null
							&& transaction.getInvoiceLineDTO() != null
							&& (transaction.getType() == 701 || transaction
							.getType() == 704)) {
						totalMinusAdjustment -= adjustment;
					}
				}
			}

			// Only transactions marked in this pass are saved.
			if (!updatedTransactions.isEmpty()) {
				DatabaseHelper.getInstance().getTransactionDBManager().updateListOfRecordsInBatch(updatedTransactions);
			}

			currentInvoice.setTotalPlusAdjustment(Utils.round(totalPlusAdjustment, noOfDecimalsAmount));
			currentInvoice.setTotalMinusAdjustment(Utils.round(totalMinusAdjustment, noOfDecimalsAmount));
		}
	}

	/**
	 *  Creates the adjustment Transaction for the Tax Line.
	 *  The adjustment amount is the tax of the adjusted lines plus the total tax of the
	 *  remaining invoice lines, minus the prebilledAmt of the Tax Lines.
	 *  @returns: The list of Tax Adjustment Transactions deleted from the DB.
	 *  */
	public List<TransactionDTO> createAdjustmentTransactionForTaxLine(final ArrayList<TransactionDTO> transactions, ReasonCodeDTO reasonCodeDTO){
		// Stays empty when no transactions are passed in, so the caller then removes nothing from
		// its list.
		List<TransactionDTO> taxTransactionsToRemove = new ArrayList<>();
		InvoiceLineDTO taxLine = null;

		double totalTax = 0;
		List<Long> invoiceLineIDs = null;
		
		if (transactions != null && !transactions.isEmpty()) {
			// Both filters dereference each transaction's invoice line, so no entry may lack one.
			taxTransactionsToRemove = transactions.stream()	.filter(transactionDTO -> (transactionDTO.getType() == 701
										|| transactionDTO.getType() == 702) && transactionDTO
										.getInvoiceLineDTO().getLineType() == 18)
										.collect(Collectors.toList());

			List<TransactionDTO> lineTransactionsToRemove = transactions.stream() .filter(	transactionDTO ->
									  (transactionDTO.getType() == 701
										|| transactionDTO.getType() == 702
										|| transactionDTO.getType() == 703
										|| transactionDTO.getType() == 704
										|| transactionDTO.getType() == 705
										|| transactionDTO.getType() == 706)
										&& transactionDTO.getInvoiceLineDTO().getLineType() != 18)
										.collect(Collectors.toList());
			
			// take the reason code before the transactions are removed
			
			if (reasonCodeDTO == null) {
				// Matches on currentInvoiceLine's ID, so a reason is found only if the edited line
				// already has a 701 or 702 transaction.
				Optional<ReasonCodeDTO> reasonCodeOptional = transactions.stream()
						.filter(transactionDTO -> (transactionDTO.getType() == 701
									|| transactionDTO.getType() == 702)
									&& transactionDTO.getInvoiceLineDTO().getId() == currentInvoiceLine.getId())
						        .map(transactionDTO -> transactionDTO.getReasonCodeDTO())
				.findFirst();

				reasonCodeDTO = reasonCodeOptional.isPresent() ? reasonCodeOptional.get() : null;
			}

			// Each non-tax adjustment transaction contributes its double6, so every one must have
			// it set; their line IDs go to the database sum below.
			totalTax = lineTransactionsToRemove.stream().mapToDouble(transaction -> transaction.getDouble6()).sum();
			invoiceLineIDs = lineTransactionsToRemove.stream().map(transaction -> transaction.getInvoiceLineDTO().getId())
						 .collect(Collectors.toList());
		}

		if (taxTransactionsToRemove != null && !taxTransactionsToRemove.isEmpty()) {
			// The first tax transaction's line becomes the target line. All tax transactions are
			// deleted from the database now, and the caller drops them from its list.
			taxLine = taxTransactionsToRemove.get(0).getInvoiceLineDTO();

			DatabaseHelper.getInstance().getTransactionDBManager()
						  .delete(taxTransactionsToRemove);

		}

		// Runs after the deletion, so the deleted tax transactions can no longer be returned by
		// its query.
		calculateAdjustmentsForVertex();

		double totalPrebilledTaxLine = DatabaseHelper.getInstance()
				.getInvoiceLineDbMgr()
				.computePrebilledInvAmountPerLineType(currentInvoice.getId(), 18);

		totalTax = totalTax + DatabaseHelper
				.getInstance()
				.getInvoiceLineDbMgr()
				.sumTotalTaxForInvoiceLine(currentInvoice.getId(),
						invoiceLineIDs);

		// With no prior tax transaction the invoice's first type-18 line is used; with no such
		// line at all, no transaction is created.
		if (taxLine == null) {
			List<InvoiceLineDTO> invoiceLineDTOS = DatabaseHelper.getInstance().getInvoiceLineDbMgr()
																.getInvoiceLineByLineType(currentInvoice.getId(), 18);
			if (!invoiceLineDTOS.isEmpty()) {
				taxLine = invoiceLineDTOS.get(0);
			}
		}

		// Example: line taxes of 12.40 plus 3.10 from the database against 14.00 prebilled on the
		// tax lines give 1.50.
		final double adjustmentAmount = totalTax - totalPrebilledTaxLine;

		if (Utils.round(adjustmentAmount, noOfDecimalsAmount) != 0
				&& taxLine != null) {
			createAdjustmentTransactionForInvoiceLineTax(adjustmentAmount, taxLine, reasonCodeDTO);
		}

		return taxTransactionsToRemove;
	}

	/**
	 *  Creates Tax Adjustment Transaction and adds it to the DB
	 *  */
	public void createAdjustmentTransactionForInvoiceLineTax(double adjAmt, InvoiceLineDTO taxLine, ReasonCodeDTO reasonCodeDTO){
		// Created and saved at once, outside the caller's batch list. A positive amount becomes
		// 702 and anything else 701, so 0 would map to 701 here while
		// addOrRemoveAdjustInfoToTransaction maps it to 702.
		TransactionDTO transaction = getNewTransactionDTO();
		transaction.setInvoiceLineDTO(taxLine);
		transaction.setInvoiceLineID(taxLine.getOriginal_id());
		transaction.setDouble1(Utils.round(adjAmt, noOfDecimalsAmount));
		transaction.setType(adjAmt > 0 ? 702 : 701);
		transaction.setReasonCodeDTO(reasonCodeDTO);
		transaction.setCreationTimestamp(ABSDateUtils.getLocalDateTimeLong());
		
		DatabaseHelper.getInstance().getTransactionDBManager().create(transaction);
	}

}
