/*
 * Credits selected invoice lines by writing one adjustment transaction per line, with quantity
 * zeroed and amount set to the negated prebilled amount, and then having
 * InvoiceLineAdjustmentProcess recalculate the invoice. The constructor loads the current invoice,
 * stop and route once, and each transaction built later is tied to them. Each line is saved and
 * recalculated in its own database transaction. For lines with source method 4, a linked
 * auto-replacement line gets its own adjustment in that same transaction. The field
 * currentTransaction is overwritten per line and read by the replacement step, so both steps must
 * run for the same line in sequence.
 */
package abs.ra.helpers;

import abs.ra.RaLog;
import abs.ra.RouteAssistantApp;
import abs.ra.activity.InvoiceLineAdjustmentProcess;
import abs.ra.dao.InvoiceDTO;
import abs.ra.dao.InvoiceLineDTO;
import abs.ra.dao.ReasonCodeDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.util.ABSDateUtils;
import abs.ra.util.Utils;

import com.j256.ormlite.misc.TransactionManager;

import java.util.List;

public class CreditInvoiceLineProcess {
    public static final String TAG = CreditInvoiceLineProcess.class.getName();
    private ReasonCodeDTO adjustReason;
    private InvoiceDTO currentInvoice;
    /**
     * Holds the transaction of the line being credited; reassigned on each creditInvoiceLine call
     * and read by recalculateAutoReplacementLine for that same line.
     */
    private TransactionDTO currentTransaction;
    private StopDTO currentStop;
    private RouteDTO currentRoute;
    /**
     * Used only to tag log entries.
     */
    private String calledFromClass;

    /**
     * The current invoice, stop and route IDs are read once here, so a later change of the current
     * stop or invoice is not seen by this instance.
     */
    public CreditInvoiceLineProcess(ReasonCodeDTO adjustReason, String callerClass) {
        this.adjustReason = adjustReason;
        currentInvoice = DatabaseHelper.getInstance().getInvoiceDbMgr().queryForId(RouteAssistantApp.getCurrentInvoiceID());
        currentStop = DatabaseHelper.getInstance().getStopDbMgr().queryForId(RouteAssistantApp.getCurrentStopID());
        currentRoute = DatabaseHelper.getInstance().getRouteDbMgr().queryForId(RouteAssistantApp.getCurrentRouteID());
        calledFromClass = callerClass;
    }

    /**
     * A failure on one line is logged inside creditInvoiceLine, and the loop carries on with the
     * next line.
     */
    public void creditInvoiceLines(List<InvoiceLineDTO> selectedInvoiceLines) {
        for (final InvoiceLineDTO currentInvoiceLine : selectedInvoiceLines) {
            creditInvoiceLine(currentInvoiceLine);
        }
    }

    private void creditInvoiceLine(final InvoiceLineDTO currentInvoiceLine) {
        // 701 = invoice line adjustment, 702 = credit
        currentTransaction = DatabaseHelper.getInstance().getTransactionDBManager().getInvoiceLineTransactionByTypes(currentInvoiceLine.getInvoice().getId(), currentInvoiceLine.getId(), 701, 702);
        // A line is skipped when its existing transaction is already type 702 with double2 set; a
        // missing transaction or any other existing one is written.
        if (currentTransaction == null || !(currentTransaction.getType() == 702 && currentTransaction.getDouble2() != null)) {
            double previousAmount = 0;
            // An existing transaction's old amount becomes previousAmount for recalculateInvoice;
            // a new transaction starts from 0.
            if (currentTransaction != null) {
                previousAmount = currentTransaction.getDouble1();
            } else if (currentTransaction == null) {
                currentTransaction = createNewTransaction();
                currentTransaction.setInvoiceLineDTO(currentInvoiceLine);
                currentTransaction.setInvoiceLineID(currentInvoiceLine.getOriginal_id());
            }
            currentTransaction.setReasonCodeDTO(adjustReason);
            currentTransaction.setLong1(0L);
            // A prebilled 12.50 gives -12.50, and 0 stays 0.
            currentTransaction.setDouble1(currentInvoiceLine.getPrebilledAmt() != 0 ? -currentInvoiceLine.getPrebilledAmt() : 0);
            if (RouteAssistantApp.hasModule("VERTEXTAX")) {
                currentTransaction.setDouble6(0.0);
                currentTransaction.setDouble7(currentInvoiceLine.getTotalTax());
            }
            currentTransaction.setLong2(0L);
            currentTransaction.setMobileDeviceData(DatabaseHelper.getInstance().getMobileDeviceDataDbManager().queryForId(RouteAssistantApp.getCurrentMobileDeviceID()));
            currentTransaction.setCreationTimestamp(ABSDateUtils.getLocalDateTimeLong());
            // The type follows the sign set above: -12.50 gives 701, while a prebilled -4.00
            // yields +4.00 and 702.
            currentTransaction.setType(currentTransaction.getDouble1() > 0 ? 702 : 701);
            // A status of -1 is reset to 0, the status createNewTransaction gives new
            // transactions.
            if (currentTransaction.getStatus() == -1) {
                currentTransaction.setStatus(0);
            }

            try {
                // Copied to a final local because the lambda can only capture effectively final
                // variables.
                final double finalPreviousAmount = previousAmount;
                // ORMLite runs the callable in one database transaction, so the save and both
                // recalculations commit or roll back together; an exception is rethrown to the
                // catch below.
                TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), () -> {
                    DatabaseHelper.getInstance().getTransactionDBManager().createOrUpdate(currentTransaction);
                    // Lines of type 8 are saved but skip invoice recalculation and the
                    // auto-replacement step.
                    if (currentTransaction != null && currentTransaction.getInvoiceLineDTO().getLineType() == 8)
                        return null;
                    InvoiceLineAdjustmentProcess recal = new InvoiceLineAdjustmentProcess();
                    recal.setValues(currentInvoice, currentInvoiceLine, currentRoute, currentStop);
                    recal.recalculateInvoice(currentTransaction, finalPreviousAmount, false);
                    recalculateAutoReplacementLine(recal, currentInvoiceLine);
                    return null;
                });
            } catch (Exception e) {
                // Logged and not rethrown, so the caller is not told this line failed.
                RaLog.e(TAG + "," + calledFromClass, "", e);
            }
        }
    }

    /**
     * Applies only when the invoice type is not 2 and the credited line's source method is 4;
     * nothing happens if no auto-replacement line is found.
     */
    private void recalculateAutoReplacementLine(InvoiceLineAdjustmentProcess recal, InvoiceLineDTO invoiceLine) {
        if (currentInvoice.getInvoiceType() != 2
                && invoiceLine.getSrcMethod() == 4) {
            InvoiceLineDTO replacementLine = DatabaseHelper.getInstance().getInvoiceLineDbMgr().getAutoReplacementInvoiceLine();
            if (replacementLine != null) {
                TransactionDTO replacementTransaction = DatabaseHelper.getInstance().getTransactionDBManager().getInvoiceLineTransactionByTypes(RouteAssistantApp.getCurrentInvoiceID(),
                        replacementLine.getId(), 701, 702);
                if (replacementTransaction == null) {
                    replacementTransaction = createNewTransaction();
                    replacementTransaction.setInvoiceLineDTO(replacementLine);
                    replacementTransaction.setInvoiceLineID(replacementLine.getOriginal_id());
                }
                // The target quantity is the source line's prebilled quantity plus long1 (set to 0
                // earlier), times its source percentage: 10 prebilled at 50% passes 5.0 to
                // roundUpAutoReplQty.
                long calculatedQty = Utils.roundUpAutoReplQty((invoiceLine.getPrebilledQty() + currentTransaction.getLong1()) * invoiceLine.getSrcPercentage() / 100.0);
                // The amount is the change from the replacement line's prebilled quantity times
                // its price, rounded to the app's amount decimals: a target of 5 against 8
                // prebilled at 2.00 gives -6.00, and so type 701 below.
                double calculatedAmt = Utils.round((calculatedQty - replacementLine.getPrebilledQty()) * replacementLine.getPrice(),
                        RouteAssistantApp.getNoOfAmountDecimals());
                replacementTransaction.setLong1(calculatedQty - replacementLine.getPrebilledQty());
                replacementTransaction.setDouble1(calculatedAmt);
                if (RouteAssistantApp.hasModule("VERTEXTAX")) {
                    // Under VERTEXTAX, double6 is the replacement line's new total (adjustment
                    // plus prebilled amount) times its tax percentage, rounded the same way.
                    replacementTransaction.setDouble6(Utils.round((((calculatedQty - replacementLine.getPrebilledQty()) * replacementLine.getPrice()) + replacementLine.getPrebilledAmt()) * replacementLine.getTaxPercentage(),
                            RouteAssistantApp.getNoOfAmountDecimals()));
                    replacementTransaction.setDouble7(replacementLine.getTotalTax());
                }
                replacementTransaction.setReasonCodeDTO(adjustReason);
                replacementTransaction.setMobileDeviceData(DatabaseHelper.getInstance().getMobileDeviceDataDbManager().queryForId(RouteAssistantApp.getCurrentMobileDeviceID()));
                replacementTransaction.setCreationTimestamp(ABSDateUtils.getLocalDateTimeLong());
                replacementTransaction.setType(replacementTransaction.getDouble1() > 0 ? 702 : 701);
                if (replacementTransaction.getStatus() == -1) {
                    replacementTransaction.setStatus(0);
                }
                // Saved inside the caller's database transaction, before the invoice is
                // recalculated with it.
                DatabaseHelper.getInstance().getTransactionDBManager().createOrUpdate(replacementTransaction);
                recal.setValues(currentInvoice, invoiceLine, currentRoute, currentStop);
                recal.recalculateInvoice(replacementTransaction, calculatedAmt, true);
            }
        }
    }

    /**
     * Builds an unsaved transaction linked to the current route, stop and invoice, both as objects
     * and by original IDs, with status 0 and longDate1 set to now; callers then replace the
     * route's mobile device data with the current device's.
     */
    private TransactionDTO createNewTransaction() {
        TransactionDTO newTransaction = new TransactionDTO();
        newTransaction.setRouteDto(currentRoute);
        newTransaction.setRouteID(currentRoute.getOriginalRouteID());
        newTransaction.setStopDto(currentStop);
        newTransaction.setStopID(currentStop.getOriginal_id());
        newTransaction.setStatus(0);
        newTransaction.setInvoiceDTO(currentInvoice);
        newTransaction.setInvoiceID(currentInvoice.getOriginal_id());
        newTransaction.setMobileDeviceData(currentRoute.getMobileDeviceData());
        newTransaction.setSystemUserID(RouteAssistantApp.getCurrentSystemUserID());
        newTransaction.setLongDate1(ABSDateUtils.fromLocalDateTimeToLong(ABSDateUtils.getLocalDateTime()));
        return newTransaction;
    }
}
