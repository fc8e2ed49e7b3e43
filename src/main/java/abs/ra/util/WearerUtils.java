/*
 * Updates stored transactions tied to one wearer inventory record, using the shared DatabaseHelper
 * singleton. One method sets a caller-given status on the record's 801 and 806 transactions and
 * saves them in one batch. The other walks each 806 transaction, sets its status to 2 and saves
 * it, runs the usual return-scan process for its garment, then copies its invoice line onto the
 * current 804 transaction for the same id code.
 */
package abs.ra.util;

import abs.ra.activity.returntostock.ScanReturnItemProcess;
import abs.ra.dao.GarmentIDDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.dao.WearerInventoryDTO;
import abs.ra.db.DatabaseHelper;

import java.util.List;

public class WearerUtils {
	public static void updateReplDamageTransactionsWithStatus(
			WearerInventoryDTO wearerInvDto, int status) {
		// Transaction types 801 and 806
		List<TransactionDTO> updateTransactions = DatabaseHelper.getInstance()
				.getTransactionDBManager()
				.getTransactionsForWearerInventoryByType(wearerInvDto,
						801,
						806);

		// The batch write is skipped when the query returns null or an empty list.
		if (updateTransactions != null && !updateTransactions.isEmpty()) {
			for (TransactionDTO transactionDto : updateTransactions) {
				transactionDto.setStatus(status);
			}
			// Update transaction records in batch
			DatabaseHelper.getInstance().getTransactionDBManager()
					.updateListOfRecordsInBatch(updateTransactions);
		}
	}

	public static void processDamagedItemsAsReturned(
			WearerInventoryDTO wearerInvDto) {
		List<TransactionDTO> updateTransactions = DatabaseHelper.getInstance()
				.getTransactionDBManager()
				.getTransactionsForWearerInventoryByType(wearerInvDto,
						806);

		for (TransactionDTO transactionDto : updateTransactions) {

			// Mark the damaged T806 as status returned

			transactionDto.setStatus(2);
			// Each 806 is saved on its own, before the return scan runs for its garment.
			DatabaseHelper.getInstance().getTransactionDBManager()
					.update(transactionDto);

			GarmentIDDTO garmentIdDto = DatabaseHelper.getInstance()
					.getGarmentIDDBMgr()
					.getGarmentByIDCode(transactionDto.getString1(), true);

			// Process return item scan as usual
			ScanReturnItemProcess scanReturnItemProcess = new ScanReturnItemProcess();
			// The 806's creation timestamp is passed to the scan instead of the current time.
			scanReturnItemProcess.setValues(garmentIdDto, wearerInvDto,
					transactionDto.getCreationTimestamp());
			scanReturnItemProcess.processReturnItemScanned();

			// Copy the invoice line of the T806 onto the current T804
			// for this id code.

			TransactionDTO t804Dto = DatabaseHelper.getInstance()
					.getTransactionDBManager()
					.getCurrentTransactionTypeForIdCode(
							transactionDto.getString1(),
							804);

			// The id code from getString1 is used both to look up the garment and to find this
			// 804.
			t804Dto.setInvoiceLineDTO(transactionDto.getInvoiceLineDTO());

			DatabaseHelper.getInstance().getTransactionDBManager()
					.update(t804Dto);

		}
	}
}
