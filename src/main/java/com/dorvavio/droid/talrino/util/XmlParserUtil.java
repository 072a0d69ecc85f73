/*
 * Reads XML responses with an XmlPull parser and maps tag attributes onto model objects: a session
 * token, a TransactionStatus holding one TransDetails, and an AllCards of cards and billing
 * addresses. Each public method builds a fresh namespace-aware parser, walks events until
 * END_DOCUMENT, matches tag names case-insensitively, and logs parse and I/O errors instead of
 * rethrowing them. The sessionToken field carries state across calls: parse(InputStream) sets it,
 * and parseTransactionStatus copies it into the TransDetails, so the token must be parsed first on
 * the same instance for it to appear there. Nested fundingCard, paymentCardToken and
 * billingAddress elements are read through shared private helpers.
 */
package com.dorvavio.droid.talrino.util;

import android.util.Log;

import com.dorvavio.droid.talrino.ui.model.AllCards;
import com.dorvavio.droid.talrino.ui.model.BillingAddress;
import com.dorvavio.droid.talrino.ui.model.FundingCard;
import com.dorvavio.droid.talrino.ui.model.Param;
import com.dorvavio.droid.talrino.ui.model.PaymentCardToken;
import com.dorvavio.droid.talrino.ui.model.TransDetails;
import com.dorvavio.droid.talrino.ui.model.TransactionStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParserUtil {

	/**
	 * XmlPullParserFactory instance.
	 */
	private XmlPullParserFactory factory;
	/**
	 * used for parsing session token.
	 */
	private String sessionToken;
	/**
	 * logger constants.
	 */
	private static final String ERROR_CODE = "ERROR";
	private static final String EXCEPTION_CODE = "an exception was thrown";

	/**
	 * creates a namespace aware instance of XmLPullParser, or returns null if
	 * it cannot be created.
	 */
	@SuppressWarnings("boxing")
	private XmlPullParser getXmLPullParserInstance() {
		// Stays null if the factory or parser can't be made; every caller checks for null and then
		// skips parsing entirely.
		XmlPullParser myParser = null;
		try {
			// The factory field is replaced on every call, so it only ever holds the most recent
			// factory.
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			myParser = factory.newPullParser();
			
		} catch (XmlPullParserException exception) {
			Log.e(ERROR_CODE, EXCEPTION_CODE, exception);
		}
		return myParser;
	}

	/**
	 * parses the InputStream response and returns the session token found in
	 * it.
	 */
	public String parse(final InputStream inputXml) {
		try {
			final XmlPullParser myParser = getXmLPullParserInstance();
			if (myParser != null) {
				
				String tagName = null;
				// InputStreamReader without a charset decodes with the platform default, not any
				// encoding declared in the XML prolog.
				myParser.setInput(new InputStreamReader(inputXml));

				int eventType = myParser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					// getName is null for text and document events; calling equalsIgnoreCase on
					// the constant turns that into false rather than a NullPointerException.
					tagName = myParser.getName();

					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("mgSessionTokenReply"
								.equalsIgnoreCase(tagName)) {

							// If several mgSessionTokenReply tags occur, the last one wins; a
							// matching tag without the attribute stores null, and a document
							// without the tag leaves the earlier value in place.
							sessionToken = myParser.getAttributeValue(null,
									"sessionToken");
							Log.e("XmlPullParser", " Session Token received"
									+ " testing");
						}
						break;
					default:
						break;
					}
					eventType = myParser.next();
				}
			}
		} catch (XmlPullParserException exception) {
			Log.e(ERROR_CODE, EXCEPTION_CODE, exception);

		} catch (IOException exception) {
			Log.e(ERROR_CODE, EXCEPTION_CODE, exception);
		} catch (Exception exception) {

			Log.e(ERROR_CODE, EXCEPTION_CODE, exception);
		}
		// Returned even after a logged exception, so a caller gets the current field value,
		// possibly null or from an earlier call, rather than an error.
		return sessionToken;
	}

	/**
	 * Walks every event of the string and returns the sessionToken field, which this method does
	 * not assign: the value is whatever parse(InputStream) last stored on this instance, or null.
	 */
	public String parse(String response) throws IOException {
		try {
			final XmlPullParser myParser = getXmLPullParserInstance();
			if (myParser != null) {
				int eventType;
				String tagName = null;
				myParser.setInput(new StringReader(response));

				eventType = myParser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					tagName = myParser.getName();
					Log.i("XmlParserUtil", "TAG NAME :" + tagName);

					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("fundingCard".equalsIgnoreCase(tagName)) {
							String cardType = myParser.getAttributeValue(null,
									"cardType");
							String cardAlias = myParser.getAttributeValue(null,
									"cardAlias");


						}
						break;
					case XmlPullParser.TEXT:
						break;
					}
					eventType = myParser.next();
				}
			}
		} catch (XmlPullParserException exception) {
			Log.e(ERROR_CODE, EXCEPTION_CODE, exception);

		} catch (IOException exception) {
			Log.e(ERROR_CODE, EXCEPTION_CODE, exception);
		} catch (Exception exception) {

			Log.e(ERROR_CODE, EXCEPTION_CODE, exception);
		}
		return sessionToken;
	}

	/**
	 * parse method parse XML response and returns the Transaction status Object
	 * to client.
	 * 
	 * it calls {@link #parseNestedTags(XmlPullParser, TransDetails) parseNestedTags
	 * } ,to parse nested tags.
	 * 
	 * @param inputXml
	 * 
	 * @return TransactionStatus Object type
	 */
	public TransactionStatus parseTransactionStatus(final InputStream inputXml) {
		final XmlPullParser myParser = getXmLPullParserInstance();
		// Always returned, never null, even when the parser can't be made or an exception is
		// logged.
		final TransactionStatus txnStatus = new TransactionStatus();
		String tagName;
		if (myParser != null) {
			try {
				myParser.setInput(new InputStreamReader(inputXml));
				int eventType = myParser.getEventType();
				TransDetails transDetails = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					tagName = myParser.getName();
					Log.d("XML Parser", "TagName :" + tagName);
					switch (eventType) {
					case XmlPullParser.START_TAG:
						// A new TransDetails is made at every start tag, so a document with start
						// tags but no transDetails element yields the empty one from the last
						// start tag, and one with no start tags yields null.
						transDetails = new TransDetails();

						if ("transDetails".equalsIgnoreCase(tagName)) {

							final String transType = myParser
									.getAttributeValue(null,
											"transType");
							final String fdTransId = myParser
									.getAttributeValue(null,
											"fdTransID");
							final String description = myParser
									.getAttributeValue(null,
											"description");
							final String date = myParser.getAttributeValue(
									null, "date");
							final String amount = myParser
									.getAttributeValue(null,
											"amount");

							final String authTransId = myParser
									.getAttributeValue(null,
											"authTransID");
							final String enquiryStatus = myParser
									.getAttributeValue(null,
											"EnquiryStatus");
							final String correlationId = myParser
									.getAttributeValue(null,
											"correlationId");
							final String customerId = myParser
									.getAttributeValue(null,
											"customerId");

							// Copies the token from an earlier parse(InputStream) on this
							// instance; null if there was none.
							transDetails.setSessionToken(sessionToken);
							transDetails.setTransType(transType);
							transDetails.setFdTransID(fdTransId);
							transDetails.setDescription(description);
							transDetails.setDate(date);
							transDetails.setAmount(amount);
							transDetails.setAuthTransID(authTransId);
							transDetails.setEnquiryStatus(enquiryStatus);
							transDetails.setCorrelationId(correlationId);
							transDetails.setCustomerId(customerId);


							// parse nested Tags
							parseNestedTags(myParser, transDetails);
						}
						break;
					default:
						break;
					}
					eventType = myParser.next();
				}
				// parseNestedTags reads on to END_DOCUMENT, so the details stored here are the
				// ones filled from the transDetails element and its children.
				txnStatus.setTransDetails(transDetails);
			} catch (XmlPullParserException exception) {
				// Exceptions from parseNestedTags land in these two catches; any other runtime
				// exception propagates to the caller, since there is no catch for Exception here.
				Log.e(ERROR_CODE, EXCEPTION_CODE, exception);
			} catch (IOException exception) {
				Log.e(ERROR_CODE, EXCEPTION_CODE, exception);
			}

		}
		return txnStatus;
	}

	/**
	 * it parses nested tags present in XML response, up to the end of the
	 * document, and stores the funding card, billing address and params in
	 * the given transaction details.
	 * 
	 * @param myParser
	 * @param transDetails
	 * 
	 * @throws IOException
	 * @throws XmlPullParserException
	 */

	private void parseNestedTags(final XmlPullParser myParser,
			final TransDetails transDetails) throws IOException,
			XmlPullParserException {

		String tagName;
		String innerTagName = null;
		int eventType;
		Param param;
		// One list collects every param in document order; each param end tag stores this same
		// list on transDetails, so after three params it holds all three.
		List<Param> paramList = new ArrayList<Param>();
		BillingAddress billingAddress = null;
		FundingCard fundingCard = null;
		// Starts from the current event, which is the transDetails start tag itself; none of the
		// branches below match that name.
		eventType = myParser.getEventType();
		// Runs to the end of the document, not to the transDetails end tag, so matching elements
		// that follow it are collected too.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			tagName = myParser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("fundingCard".equalsIgnoreCase(tagName)) {
					fundingCard = new FundingCard();

					final String cardType = myParser.getAttributeValue(null,
							"cardType");
					String cardAlias = myParser.getAttributeValue(null,
							"cardAlias");
					String expYear = myParser
							.getAttributeValue(null, "expYear");
					String expMonth = myParser.getAttributeValue(null,
							"expMonth");
					String nameOnCard = myParser.getAttributeValue(null,
							"nameOnCard");
					String muid = myParser.getAttributeValue(null, "muid");
					String cardNumber = myParser.getAttributeValue(null,
							"cardNumber");


					fundingCard.setCardType(cardType);
					fundingCard.setCardAlias(cardAlias);
					fundingCard.setExpYear(expYear);
					fundingCard.setExpMonth(expMonth);
					fundingCard.setNameOnCard(nameOnCard);
					fundingCard.setMuid(muid);
					fundingCard.setCardNumber(cardNumber);

					// Peeks one event past the fundingCard start tag; a paymentCardToken is found
					// only if its start tag is the very next event, so whitespace text in between
					// makes the peek miss it. The peeked event is consumed, and the switch resumes
					// after it.
					final int eventTypeInner = myParser.next();
					innerTagName = myParser.getName();
					Log.e("XMLParser",
							"Attribute Type :"
									+ myParser.getAttributeType(0));
					Log.e("XMLParser", "Inner Tag Name :" + innerTagName);

					if (eventTypeInner == XmlPullParser.START_TAG
							&& "paymentCardToken"
									.equalsIgnoreCase(innerTagName)) {
						PaymentCardToken paymentCardToken = getPaymentCardTokenMappedData(myParser);
						fundingCard.setPaymentCardToken(paymentCardToken);
					}

				}

				// Checked on the same event rather than in an else, but the names differ, so at
				// most one of these branches runs per tag.
				if ("billingAddress".equalsIgnoreCase(tagName)) {
					billingAddress = getBillingAddressMappingData(myParser);
				}
				if ("param".equalsIgnoreCase(tagName)) {
					param = new Param();

					final String key = myParser.getAttributeValue(null,
							"key");
					final String value = myParser.getAttributeValue(null,
							"value");

					param.setKey(key);
					param.setValue(value);

					paramList.add(param);
				}
				Log.d("XmlParserUtil", "START_TAG Name :" + tagName);
				break;
			case XmlPullParser.END_TAG:
				// Objects reach transDetails only at their end tags; a repeated fundingCard or
				// billingAddress replaces the earlier one.
				if ("fundingCard".equalsIgnoreCase(tagName)) {
					transDetails.setFundingCard(fundingCard);
				} else if ("billingAddress".equalsIgnoreCase(tagName)) {
					transDetails.setBillingAddress(billingAddress);
				} else if ("param".equalsIgnoreCase(tagName)) {
					transDetails.setParam(paramList);
				}
				break;
			default:
				break;
			}
			eventType = myParser.next();

		}

	}

	/**
	 * Collects each card element as a FundingCard and each billingAddress as a BillingAddress into
	 * two separate lists. Returns null when the parser can't be made or any exception is caught,
	 * since the AllCards is built only after the loop completes.
	 */
	public AllCards parseAllCardsResponse(final InputStream inputXml) {
		String tagName;
		AllCards listAllCards = null;
		int eventType;
		List<FundingCard> cardList = new ArrayList<FundingCard>();
		List<BillingAddress> billingAddressList = new ArrayList<BillingAddress>();
		FundingCard fundingCard = null;
		BillingAddress billingAddress = null;
		try {
			final XmlPullParser myParser = getXmLPullParserInstance();
			if (myParser != null) {
				myParser.setInput(new InputStreamReader(inputXml));

				eventType = myParser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					tagName = myParser.getName();
					Log.i("XmlParserUtil", "TAG NAME :" + tagName);

					switch (eventType) {
					case XmlPullParser.START_TAG:
						// A new FundingCard is made at every start tag, and a card end tag adds
						// whichever one is current. For card, then a nested paymentCardToken, then
						// the card end tag: the card start creates the object, the peek consumes
						// the token's start tag, the token's end tag matches nothing, and the card
						// end adds that same object.
						fundingCard = new FundingCard();

						if ("card".equalsIgnoreCase(tagName)) {

							final String cardType = myParser
									.getAttributeValue(null,
											"cardType");
							final String cardAlias = myParser.getAttributeValue(
									null, "cardAlias");
							String expYear = myParser.getAttributeValue(null,
									"expYear");
							String expMonth = myParser.getAttributeValue(null,
									"expMonth");
							String nameOnCard = myParser.getAttributeValue(null,
									"nameOnCard");

							fundingCard.setCardType(cardType);
							fundingCard.setCardAlias(cardAlias);
							fundingCard.setExpYear(expYear);
							fundingCard.setExpMonth(expMonth);
							fundingCard.setNameOnCard(nameOnCard);

							Log.e("XMLParser",
									"Attribute Type :"
											+ myParser.getAttributeType(0));
							final int eventTypeInner = myParser.next();
							final String innerTagName = myParser.getName();
							Log.e("XMLParser", "Inner Tag Name :" + innerTagName);

							if (eventTypeInner == XmlPullParser.START_TAG
									&& "paymentCardToken"
											.equalsIgnoreCase(innerTagName)) {
								PaymentCardToken paymentCardToken = getPaymentCardTokenMappedData(myParser);
								fundingCard.setPaymentCardToken(paymentCardToken);

							}

						}

						if ("billingAddress".equalsIgnoreCase(tagName)) {
							// The address only enters the list at its end tag below, so an element
							// with no end event is never added.
							billingAddress = getBillingAddressMappingData(myParser);
						}
						break;
					case XmlPullParser.END_TAG:
						if ("card".equalsIgnoreCase(tagName)) {
							cardList.add(fundingCard);
						} else if ("billingAddress"
								.equalsIgnoreCase(tagName)) {
							// Each billingAddress end tag appends, so two identical addresses
							// yield two entries.
							billingAddressList.add(billingAddress);
						}
						break;
					case XmlPullParser.TEXT:
						break;
					}
					eventType = myParser.next();

				}

				// Reached only when the loop finishes without an exception; both lists may be
				// empty if no matching tags appear.
				listAllCards = new AllCards(cardList, billingAddressList);
			}
		} catch (XmlPullParserException exception) {
			Log.e(ERROR_CODE, EXCEPTION_CODE, exception);

		} catch (IOException exception) {
			Log.e(ERROR_CODE, EXCEPTION_CODE, exception);
		} catch (Exception exception) {

			Log.e(ERROR_CODE, EXCEPTION_CODE, exception);
		}
		return listAllCards;
	}

	private BillingAddress getBillingAddressMappingData(
			final XmlPullParser myParser) {
		// Reads only attributes of the current start tag and does not advance the parser; absent
		// attributes become null fields.
		final BillingAddress billingAddress = new BillingAddress();
		final String zip = myParser.getAttributeValue(null,
				"zip");
		final String country = myParser.getAttributeValue(null,
				"country");
		final String state = myParser.getAttributeValue(null,
				"state");
		final String city = myParser.getAttributeValue(null,
				"city");
		final String addressLine2 = myParser.getAttributeValue(null,
				"addressLine2");
		final String addressLine1 = myParser.getAttributeValue(null,
				"addressLine1");

		billingAddress.setZip(zip);
		billingAddress.setCountry(country);
		billingAddress.setState(state);
		billingAddress.setCity(city);
		billingAddress.setAddressLine1(addressLine1);
		billingAddress.setAddressLine2(addressLine2);

		return billingAddress;
	}

	private PaymentCardToken getPaymentCardTokenMappedData(
			final XmlPullParser myParser) {
		// Like the billing helper, it leaves the parser on the paymentCardToken start tag, so the
		// calling loop's next call moves past it.
		final PaymentCardToken paymentCardToken = new PaymentCardToken();

		final String paymentToken = myParser.getAttributeValue(null,
				"paymentToken");
		final String tokenType = myParser.getAttributeValue(null,
				"tokenType");

		Log.e("XML", "tokenType:"
				+ tokenType);
		paymentCardToken.setPaymentToken(paymentToken);
		paymentCardToken.setTokenType(tokenType);
		return paymentCardToken;
	}

}
