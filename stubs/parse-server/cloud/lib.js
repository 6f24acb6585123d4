// Helpers for the cloud functions that stand in for the hosted backend's Cloud Code.
const M = { useMasterKey: true };
const RADIUS_KM = 50; // reach of "nearby" queries and of a City's rates

const num = v => parseFloat(String(v).replace(',', '.')) || 0;
const point = (lat, lng) => new Parse.GeoPoint(num(lat), num(lng));
const ptr = (cls, id) => (id ? Parse.Object.extend(cls).createWithoutData(id) : undefined);
const users = () => new Parse.Query(Parse.User);
const who = id => users().get(id, M);
const name = u => [u.get('firstName'), u.get('lastName')].filter(Boolean).join(' ');

function put(o, attrs) {
  for (const [k, v] of Object.entries(attrs)) if (v !== undefined) o.set(k, v);
  return o;
}

// Users of query q whose userLocation lies within km of at, nearest first, without the asking user.
function near(q, at, exclude, km = RADIUS_KM) {
  if (exclude) q.notEqualTo('objectId', exclude);
  return q.withinKilometers('userLocation', at, km).find(M);
}

// Keeps only users whose list field holds the cls row id, when such a row exists (else q as is).
async function having(q, field, cls, id) {
  if (id && (await new Parse.Query(cls).equalTo('objectId', id).count(M))) q.containsAll(field, [ptr(cls, id)]);
  return q;
}

// Who each kind of alert reaches: medical responders, 1BC members (by Disaster), verified Red Cross
// members (by RCCertificate); accountType "all" or an unknown id keeps everyone of the kind.
// PostgreSQL finds nothing for an $or over a column no user has yet, so only existing flags are asked.
const responders = async () => {
  const { fields } = await new Parse.Schema('_User').get(M);
  const flags = ['isDoc', 'isNurse', 'isEMT'].filter(f => fields[f]);
  return flags.length ? Parse.Query.or(...flags.map(f => users().equalTo(f, true))) : users().equalTo('isDoc', true);
};
const oneBC = p => having(users().equalTo('is1BC', true), 'disasterList', 'Disaster', p.accountType);
const redCross = p =>
  having(users().equalTo('isRedCross', true).equalTo('isRedcrossVerified', true), 'RCCertificateList', 'RCCertificate', p.accountType);

// The City row nearest to the point (with its currency), where rates and service flags live.
const cityAt = (lat, lng) =>
  new Parse.Query('City').withinKilometers('location', point(lat, lng), RADIUS_KM).include('currency').first(M);

// Records the push the hosted backend would send (ParsePushReceiver/GcmBroadcastReceiver payload);
// SentPush, SentSms and SentMail rows are readable with the master key only.
const push = (to, data) =>
  Parse.Object.saveAll(to.map(u => new Parse.Object('SentPush', { user: u, data: { action: 'com.cyviro.UPDATE_STATUS', ...data }, ACL: new Parse.ACL() })), M);

// Creates the Requests row, one Notification per recipient (the responders' inbox) and their pushes.
async function openRequest(owner, type, fields, to, kind, text) {
  const r = await put(new Parse.Object('Requests'), { owner, type, status: 'open', responderList: to, ...fields }).save(null, M);
  await Parse.Object.saveAll(
    to.map(u => new Parse.Object('Notification', { owner: u, sender: owner, request: r, type: kind, description: text, seen: false })), M);
  await push(to, { type: kind, header: text, id: r.id });
  return r;
}

module.exports = { M, num, point, ptr, users, who, name, near, cityAt, push, openRequest, responders, oneBC, redCross };
