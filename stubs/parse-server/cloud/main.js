// Cloud functions the app calls by name (ParseCloud.callFunctionInBackground), standing in for the hosted
// backend's Cloud Code: lookups here, requests in requests.js, group chat in groups.js.
const { M, point, ptr, users, near, cityAt, responders, oneBC, redCross } = require('./lib');
require('./requests');
require('./groups');

Parse.Cloud.define('getNearestResponders', async ({ params: p }) => near(await responders(), point(p.GeoLat, p.GeoLong), p.userid));
Parse.Cloud.define('getNearest1BCResponders', async ({ params: p }) => near(await oneBC(p), point(p.GeoLat, p.GeoLong), p.userid));
Parse.Cloud.define('getNearestRedCrossResponders', async ({ params: p }) =>
  near(await redCross(p), point(p.GeoLat, p.GeoLong), p.userid));
Parse.Cloud.define('GetNearbyAmbulances', ({ params: p }) =>
  near(users().equalTo('isAmbulance', true), point(p.GeoLat, p.GeoLong), p.userid));
Parse.Cloud.define('getNearestHomeService', ({ params: p }) =>
  near(users().exists('homeServices'), point(p.GeoLat, p.GeoLong), p.userid));

Parse.Cloud.define('getResponderRate', async ({ params: p }) => {
  const city = await cityAt(p.GeoLat, p.GeoLong);
  if (!city) throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'Service not available');
  return city;
});

Parse.Cloud.define('GetAmbulanceRate', async ({ params: p }) => {
  const city = await cityAt(p.geoLat, p.geoLong);
  if (!city) return [];
  return new Parse.Query('AmbulanceRateCard').equalTo('city', city).equalTo('ambulanceType', p.ambulanceType)
    .ascending('createdAt').find(M);
});

Parse.Cloud.define('GetHomeCareRate', async ({ params: p }) => {
  const city = await cityAt(p.geoLat, p.geoLong);
  if (!city) return [];
  return new Parse.Query('HomeCareRate').equalTo('city', city).equalTo('type', p.type).include('currency')
    .ascending('createdAt').find(M);
});

// "oldsession" tells the device to stop uploading: the call carries no session of that user.
Parse.Cloud.define('SaveLocation', async ({ params: p, user }) => {
  if (!user || user.id !== p.userid) return 'oldsession';
  user.set({ userLocation: point(p.GeoLat, p.GeoLong), lastLocationSync: new Date(), platform: p.platform });
  if (p.deviceId) user.set('deviceId', p.deviceId);
  await user.save(null, M);
  return 'saved';
});

// The users whose contactNumber is in the caller's UserPhoneBook.contacts (also when stored as a nested list).
Parse.Cloud.define('SyncContacts', async ({ params: p }) => {
  const me = await users().include('phoneBook').get(p.userId, M);
  const book = me.get('phoneBook');
  const numbers = ((book && book.get('contacts')) || []).flat();
  if (!numbers.length) return [];
  return users().containedIn('contactNumber', numbers).notEqualTo('objectId', me.id).limit(1000).find(M);
});

// The code is made on the device; the SMS that would carry it is stored in SentSms.
Parse.Cloud.define('sendcode', async ({ params: p }) => {
  const sms = await new Parse.Object('SentSms').save({ to: p.MobNumber, code: p.Code, text: `Your CyviRo verification code is ${p.Code}`, ACL: new Parse.ACL() }, M);
  return sms.id;
});

Parse.Cloud.define('getResilienceActionCount', ({ params: p }) =>
  new Parse.Query('ResilienceRecord').equalTo('user', ptr('_User', p.userid)).equalTo('action', ptr('ResilienceAction', p.actionid)).count(M));
