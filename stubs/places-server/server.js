// Stands in for Google's Places (autocomplete, queryautocomplete, details) and Geocoding (reverse, latlng) web APIs, answering from places.json.
const http = require('http');
const places = require('./places.json');

const describe = p => p.name + ', ' + p.address;
const send = (res, body) => {
  res.writeHead(200, {'Content-Type': 'application/json; charset=UTF-8'});
  res.end(JSON.stringify(body));
};

function autocomplete(q) {
  const input = (q.get('input') || '').toLowerCase();
  const predictions = places.filter(p => describe(p).toLowerCase().includes(input))
    .map(p => ({description: describe(p), place_id: p.place_id}));
  return {predictions, status: predictions.length ? 'OK' : 'ZERO_RESULTS'};
}

function details(q) {
  const p = places.find(p => p.place_id === (q.get('placeid') || q.get('place_id')));
  if (!p) return {status: 'NOT_FOUND'};
  return {result: {place_id: p.place_id, name: p.name, formatted_address: p.address,
    geometry: {location: {lat: p.lat, lng: p.lng}}}, status: 'OK'};
}

function geocode(q) {
  const [lat, lng] = (q.get('latlng') || '').split(',').map(Number);
  if (isNaN(lat) || isNaN(lng)) return {results: [], status: 'INVALID_REQUEST'};
  const dist = p => Math.hypot(p.lat - lat, (p.lng - lng) * Math.cos(lat * Math.PI / 180));
  const p = places.reduce((a, b) => dist(b) < dist(a) ? b : a);
  return {results: [{formatted_address: p.address, place_id: p.place_id,
    geometry: {location: {lat: p.lat, lng: p.lng}}}], status: 'OK'};
}

const routes = {
  '/maps/api/place/autocomplete/json': autocomplete,
  '/maps/api/place/queryautocomplete/json': autocomplete,
  '/maps/api/place/details/json': details,
  '/maps/api/geocode/json': geocode,
};

http.createServer((req, res) => {
  const url = new URL(req.url, 'http://localhost');
  const route = routes[url.pathname];
  if (!route) { res.writeHead(404); return res.end(); }
  send(res, route(url.searchParams));
}).listen(Number(process.env.PLACES_PORT) || 8788, '127.0.0.1');
