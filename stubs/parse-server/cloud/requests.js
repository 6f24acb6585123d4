// Cloud functions that open, cancel and close Requests rows (the waiting screens poll them, the
// responders' inbox lists their Notification rows).
const { M, num, point, ptr, users, who, name, near, push, openRequest, responders, oneBC, redCross } = require('./lib');

const region = p => ({ country: ptr('Country', p.country), state: ptr('State', p.state), city: ptr('City', p.city) });
const fee = p => ({ currency: ptr('Currency', p.currencyId), currencySymbol: p.currencySymbol, isPaidRequest: p.isPaid === 'true' });

// Emergency alerts: Requests type, the _User field that keeps the user's last one, who is reached, text.
const emergencies = {
  alertResponder: ['alertResponder', 'lastEmergencyRequest', responders, () => 'Emergency Medical Request'], // GcmBroadcastReceiver rings for this header
  alert1BCResponder: [p => (p.responderName ? 'alert1BC-' + p.responderName : 'alert1BC'), 'last1BCRequest', oneBC,
    (p, n) => `Emergency 1BC help needed by ${n}` + (p.responderName ? ': ' + p.responderName : '')],
  alertRedCrossResponder: ['alertRedCross', 'lastRedCrossRequest', redCross, (p, n) => `Emergency Red Cross help needed by ${n}`],
};
for (const [fn, [type, last, reach, text]] of Object.entries(emergencies)) {
  Parse.Cloud.define(fn, async ({ params: p }) => {
    const owner = await who(p.userid);
    const at = point(p.GeoLat, p.GeoLong);
    const to = await near(await reach(p), at, owner.id);
    const t = typeof type === 'function' ? type(p) : type;
    const r = await openRequest(owner, t, { location: at, amount: num(p.amount), serviceDescription: p.description,
      responderType: p.type, accountType: p.accountType, ...fee(p), ...region(p) }, to, 'AlertNotification', text(p, name(owner)));
    await owner.save(last, r, M);
    return `${t}-${r.id}`;
  });
}

// Home care: providers list the kinds they give in _User.homeServices; "notfound" when none is near.
for (const kind of ['Doctor', 'Nurse', 'Physiotherapist', 'PatientAttendant']) {
  Parse.Cloud.define('alertHome' + kind, async ({ params: p }) => {
    const owner = await who(p.userid);
    const at = point(p.GeoLat, p.GeoLong);
    const to = await near(users().containsAll('homeServices', [kind]), at, owner.id);
    if (!to.length) return 'notfound';
    const r = await openRequest(owner, 'HomeService-' + kind, { location: at, homeCareConcern: p.concern,
      homeCareDuration: p.duration, homeCareLocationDetail: p.locationDetail, homeCareDate: p.date, homeCareDetails: p.details,
      homeCareVisitAmount: num(p.visitAmount), homeCareDayAmount: num(p.dayAmount), serviceDescription: p.description,
      ...fee(p), ...region(p) }, to, 'AlertNotification', `Request for home care from ${name(owner)}: ${kind} (${p.concern})`);
    return `HomeService-${kind}-${r.id}`;
  });
}

// Ask a Doc: the question reaches the doctors near the user; "notfound" when none is near.
Parse.Cloud.define('askDoc', async ({ params: p }) => {
  const owner = await who(p.userid);
  const at = point(p.GeoLat, p.GeoLong);
  const to = await near(users().equalTo('isDoc', true), at, owner.id);
  if (!to.length) return 'notfound';
  const r = await openRequest(owner, 'askdoc', { location: at, description: p.description }, to, 'askDoc',
    `Ask a Doc from ${name(owner)}: ${p.description}`);
  return `askdoc-${r.id}`;
});

Parse.Cloud.define('alertAmbulance', async ({ params: p }) => {
  const owner = await who(p.userid);
  const at = point(p.fromLat, p.fromLng);
  const to = await near(users().equalTo('isAmbulance', true), at, owner.id);
  const text = `${p.ambulanceType} ambulance from ${p.fromAddress} to ${p.toAddress}`;
  const r = await openRequest(owner, 'Ambulance', { location: at, toLat: num(p.toLat), toLng: num(p.toLng), // one GeoPoint per class
    userGeoLat: num(p.userGeoLat), userGeoLong: num(p.userGeoLong), ambulanceType: p.ambulanceType, fromAddress: p.fromAddress,
    toAddress: p.toAddress, moreAddressDetail: p.moreAddressDetail, medicalConcern: p.medicalConcern, date: p.date,
    rideNow: p.rideNow !== undefined ? p.rideNow : p.dateType, description: text, ...fee(p), ...region(p) },
    to, 'AlertNotification', `Request from ${name(owner)}: ${text}`);
  return `Ambulance-${r.id}`;
});

// An appointment or help request to one doctor (docId is the doctor's _User, clinicId a DoctorAssist row).
Parse.Cloud.define('DoctorAssist', async ({ params: p }) => {
  const owner = await who(p.userid);
  const doc = await who(p.docId);
  const r = await openRequest(owner, 'DoctorAssist', { location: point(p.GeoLat, p.GeoLong), doctor: doc,
    clinic: ptr('DoctorAssist', p.clinicId), description: p.description, patientName: p.fullName, email: p.email,
    contact: p.contact, date: p.date, dateString: p.dateString, doctorName: p.doctorName },
    [doc], 'doc-assist', `Medical appointment request from ${name(owner)}` + (p.dateString ? ` on ${p.dateString}` : ''));
  return `DoctorAssist-${r.id}`;
});

// Virtual bodyguard: reaches the picked users and, with toMyNetwork "true", the approved trusted network.
Parse.Cloud.define('createVirtualBodyGuard2', async ({ params: p }) => {
  const owner = await who(p.userid);
  const ids = new Set(p.otherContacts || []);
  if (p.toMyNetwork === 'true') {
    const rows = await new Parse.Query('TrustedNetwork').equalTo('user', owner).equalTo('isApproved', true).find(M);
    rows.forEach(t => ids.add(t.get('trustedUser').id));
  }
  ids.delete(owner.id);
  const to = ids.size ? await users().containedIn('objectId', [...ids]).find(M) : [];
  const r = await openRequest(owner, 'VB', { description: p.description, location: point(p.geoLat, p.geoLong), date: p.datetime,
    vbTaxiCapImage: ptr('UploadedFiles', p.vbTaxiCapImage), vbTaxiDriverImage: ptr('UploadedFiles', p.vbTaxiDriverImage),
    currencySymbol: p.currencySymbol, ...region(p) }, to, 'VB', `Virtual Bodyguard trip started by ${name(owner)}`);
  await owner.save('lastVBRequest', r, M);
  return `VB-${r.id}`;
});

// A 1BC event reaches the 1BC members within its distance (km).
Parse.Cloud.define('Create1BCEvent', async ({ params: p }) => {
  const owner = await who(p.userid);
  const at = point(p.GeoLat, p.GeoLong);
  const to = await near(users().equalTo('is1BC', true), at, owner.id, num(p.distance));
  const r = await openRequest(owner, '1BCEvent', { location: at, startDate: p.startDate, endDate: p.endDate,
    distance: num(p.distance), description: p.description, ...region(p) }, to, 'AlertNotification', `CyviRo 1BC event from ${name(owner)}: ${p.description}`);
  return `1BCEvent-${r.id}`;
});

const request = id => new Parse.Query('Requests').get(id, M).catch(() => null);
const is = (r, field, id) => !!r.get(field) && r.get(field).id === id;
const responderOf = (r, id) => is(r, 'assignedUser', id) || is(r, 'acceptedBy', id);

Parse.Cloud.define('CancelRequestFromUser', async ({ params: p }) => {
  const r = await request(p.requestId);
  if (!r || !is(r, 'owner', p.userId)) return 'error';
  if (r.get('status') !== 'open') return 'alreadyclosed';
  await r.save({ status: 'canceled', userCanceled: true, userCancellationReason: p.userCancellationReason,
    userCancellationOtherRemarks: p.userCancellationOtherRemarks }, M);
  const to = r.get('assignedUser') ? [r.get('assignedUser')] : r.get('responderList') || [];
  await push(to, { type: 'Request Canceled', header: 'Request canceled by the user', id: r.id });
  return 'Done';
});

Parse.Cloud.define('CancelRequestFromResponder', async ({ params: p }) => {
  const r = await request(p.RequestId);
  if (!r) return 'error';
  if (r.get('status') !== 'open') return 'alreadyclosed';
  if (!responderOf(r, p.userId)) return 'error';
  await r.save({ status: 'canceled', responderCanceled: true, responderCancellationReason: p.CancellationReason,
    responderCancellationOtherRemarks: p.OtherCancellationRemarks }, M);
  await push([r.get('owner')], { type: 'Request Canceled', header: 'Responder canceled your request', id: r.id });
  return 'Done';
});

Parse.Cloud.define('CloseRequestFromResponder', async ({ params: p }) => {
  const r = await request(p.RequestId);
  if (!r) return 'error';
  if (r.get('status') !== 'open') return 'alreadyclosed';
  if (!responderOf(r, p.userid)) return 'error';
  await r.save({ status: 'closed', responderClosed: true, payment: p.Payment, isProvidedFree: p.Payment === 'free service' }, M);
  await push([r.get('owner')], { type: 'Request Closed', header: 'Responder closed your request', id: r.id });
  return 'Done';
});
